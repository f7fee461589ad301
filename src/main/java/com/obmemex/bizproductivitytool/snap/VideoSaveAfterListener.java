package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

/**
 * This class is a listener to save the video.
 *
 */
class VideoSaveAfterListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    VideoSaveAfterListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            activity.saveVideoToCloud(
                    new File(activity.getRealPathFromURI(activity.srcUri)), true);
            // The save dialog is closed only if the save returned without an IOException.
            activity.dismissSaveDialog(true);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
