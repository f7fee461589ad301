package com.obmemex.bizproductivitytool.snap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * This class handles the storage check result to save video snap.
 *
 */
class VideoSaveHandler extends Handler {
    final VideoSaveStartListener owner;

    VideoSaveHandler(final VideoSaveStartListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        final Bundle bundle = msg.getData();
        final String value = bundle.getString("value");

        // A missing value or anything other than the exact string "true" counts as a failed check
        // and offers a local save and share.
        if (value == null || !value.equals("true")) {
            owner.activity.showNoCloudMemorySaveDialog();
            return;
        } else {
            try {
                // The file comes from the activity's source URI; the saved video is opened only if
                // the save did not throw.
                owner.activity.saveVideoAndExit(
                        new File(owner.activity.getPathFromUri(owner.activity.srcUri)),
                        false);
                owner.activity.openSavedVideo();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
