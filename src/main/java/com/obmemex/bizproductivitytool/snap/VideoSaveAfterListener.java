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
            activity.saveVideoAndExit(
                    new File(activity.getPathFromUri(activity.srcUri)), true);
            // Progress shows only if the save returned without an IOException.
            activity.showProgress(true);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
