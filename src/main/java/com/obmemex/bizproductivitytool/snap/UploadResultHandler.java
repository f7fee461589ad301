/*
 * Handles the storage-check answer for UploadConfirmListener. Only "true" under the key "value"
 * saves the photo with saveSnapPhoto(false, false), with no share step. Any other or missing value
 * opens the no-cloud-memory dialog.
 */
package com.obmemex.bizproductivitytool.snap;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class UploadResultHandler extends Handler {
    final UploadConfirmListener owner;

    UploadResultHandler(UploadConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String result = msg.getData().getString("value");
        // A save failure is only printed; no dialog follows.
        if (result != null && result.equals("true")) {
            try {
                owner.activity.saveSnapPhoto(false, false);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            owner.activity.showNoCloudMemoryDialog();
        }
    }
}
