/*
 * Receives the storage check result after roaming was confirmed. "true" under "value" uploads the
 * row through finishUpload; a missing or different value shows the no-cloud-memory dialog.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.os.Handler;
import android.os.Message;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class UploadResultHandler extends Handler {
    final ConfirmUploadListener listener;
    private final PhotoRowItem2 item;

    UploadResultHandler(ConfirmUploadListener listener, PhotoRowItem2 item) {
        this.listener = listener;
        this.item = item;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        String s = message.getData().getString("value");
        if (s != null && s.equals("true")) {
            listener.adapter.finishUpload(item);
            return;
        } else {
            listener.adapter.showNoCloudMemoryDialog();
            return;
        }
    }
}
