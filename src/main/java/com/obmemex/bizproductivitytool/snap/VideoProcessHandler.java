/*
 * Receives the storage check result started by VideoProcessListener and either saves the video,
 * passing false as the second argument, or shows the no-cloud-memory dialog. Unlike
 * VideoSaveHandler it does not open the saved video afterwards.
 */
package com.obmemex.bizproductivitytool.snap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * This class handles the storage check result to save the video or show the cloud memory dialog.
 *
 */
class VideoProcessHandler extends Handler {
    final VideoProcessListener owner;


    VideoProcessHandler(final VideoProcessListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        final Bundle bundle = msg.getData();
        final String value = bundle.getString("value");

        // Only a "value" entry equal to "true" saves; null or any other string, including "TRUE",
        // shows the dialog.
        if (value == null || !value.equals("true")) {
            owner.activity.showNoCloudMemoryDialog();
            return;
        } else {
            // An IOException from the path lookup or the save only prints its stack trace.
            try {
                owner.activity.saveVideoAndExit(
                        new File(owner.activity.getPathFromUri(owner.activity.srcUri)),
                        false);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
