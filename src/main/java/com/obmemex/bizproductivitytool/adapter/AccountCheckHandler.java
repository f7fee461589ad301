/*
 * Receives the storage check result for one row. A "value" of exactly "true" makes the adapter
 * start that row's upload. Anything else, including a missing value, shows the no-cloud-memory
 * dialog.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.os.Handler;
import android.os.Message;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class AccountCheckHandler extends Handler {
    final CloudIconClickListener listener;
    private final PhotoRowItem2 item;

    AccountCheckHandler(CloudIconClickListener listener, PhotoRowItem2 item) {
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
