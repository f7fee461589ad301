package com.obmemex.bizproductivitytool.snap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * This class handles the storage check result to save video snap.
 * If the check fails, it will show cloud memory dialog.
 *
 */
class VideoRetryHandler extends Handler {
    final SnapVideoPreviewActivity activity;

    VideoRetryHandler(final SnapVideoPreviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        final Bundle bundle = msg.getData();
        final String value = bundle.getString("value");

        // A missing value or anything other than the exact string "true" shows the cloud memory
        // dialog and saves nothing.
        if (value == null || !value.equals("true")) {
            activity.showNoCloudMemoryDialog();
            return;
        } else {
            try {
                // Saves with the flag set to false; nothing is opened afterwards.
                activity.saveVideoAndExit(
                        new File(activity.getPathFromUri(activity.srcUri)), false);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
