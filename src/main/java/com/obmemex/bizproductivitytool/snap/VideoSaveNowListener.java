package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

/**
 * This class is a listener to save the video and open it afterwards.
 *
 */
class VideoSaveNowListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    VideoSaveNowListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            // Progress shows before saving; the video is opened only if the save did not
            // throw.
            activity.showProgress(true);
            activity.saveVideoAndExit(
                    new File(activity.getPathFromUri(activity.srcUri)), true);
            activity.openSavedVideo();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
