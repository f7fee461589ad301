/*
 * Handles the answer of a storage check for SnapPhotoPreviewActivity. Only the string "true" under
 * the key "value" saves the photo and then shares it. Any other value, or a missing one, opens the
 * local-save dialog instead.
 */
package com.obmemex.bizproductivitytool.snap;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class PhotoResultHandler extends Handler {
    final SnapPhotoPreviewActivity activity;

    PhotoResultHandler(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String result = msg.getData().getString("value");
        // If saveSnapPhoto throws, shareSnap is skipped and the exception is only printed.
        if (result != null && result.equals("true")) {
            try {
                activity.saveSnapPhoto(false, false);
                activity.shareSnap();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            activity.showNoCloudMemoryLocalDialog();
        }
    }
}
