/*
 * Receives the StorageCheckTask result for ProcessLoginClickListener: only a "value" of exactly
 * "true" calls saveDocument(3); a missing or other value shows the no-cloud-memory dialog.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.Handler;
import android.os.Message;

class LoginResultHandler extends Handler {
	final ProcessLoginClickListener listener;
	LoginResultHandler(ProcessLoginClickListener listener) {
		this.listener = listener;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String res = msg.getData().getString("value");
		if (res == null || !res.equals("true")) {
			listener.activity.showNoCloudMemoryDialog();
		} else {
			listener.activity.saveDocument(3);
		}
	}

}
