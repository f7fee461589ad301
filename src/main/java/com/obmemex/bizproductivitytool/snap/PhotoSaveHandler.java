/*
 * Receives the storage check result for PhotoSaveStartListener, which hands this handler to
 * StorageCheckTask, and either saves and shares the photo or shows the local-save dialog.
 */
package com.obmemex.bizproductivitytool.snap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * This class handles the storage check result to save photo snap.
 *
 */
class PhotoSaveHandler extends Handler {
    final PhotoSaveStartListener owner;

    PhotoSaveHandler(final PhotoSaveStartListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        final Bundle bundle = msg.getData();
        final String value = bundle.getString("value");

        // Only the exact string "true" under "value" counts as success; a missing entry or other
        // text such as "TRUE" shows the dialog.
        if (value == null || !value.equals("true")) {
            owner.activity.showNoCloudMemoryLocalDialog();
            return;
        } else {
            // Sharing runs only if the save returned without an IOException.
            try {
                owner.activity.saveSnapPhoto(false, false);
                owner.activity.shareSnap();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
