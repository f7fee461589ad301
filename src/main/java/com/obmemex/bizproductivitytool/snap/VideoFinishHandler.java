package com.obmemex.bizproductivitytool.snap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * This class handles the storage check result to save and open the video snap.
 *
 */
class VideoFinishHandler extends Handler {
    final SnapVideoPreviewActivity activity;

    VideoFinishHandler(final SnapVideoPreviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        final Bundle bundle = msg.getData();
        final String value = bundle.getString("value");

        // A missing value or anything other than the exact string "true" shows the no-memory
        // dialog, which offers a local save and share.
        if (value == null || !value.equals("true")) {
            activity.showNoCloudMemorySaveDialog();
            return;
        } else {
            try {
                // The saved video is opened only if the save returned without an IOException.
                activity.saveVideoAndExit(
                        new File(activity.getPathFromUri(activity.srcUri)), false);
                activity.openSavedVideo();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
