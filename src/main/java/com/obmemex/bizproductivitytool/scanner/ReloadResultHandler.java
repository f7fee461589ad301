/*
 * Receives the storage-check result for ReloadListener: exactly "true" shows progress and then
 * calls shareDocument(false); a missing or other value shows the no-cloud prompt dialog, not the
 * no-cloud-memory one.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.Handler;
import android.os.Message;

class ReloadResultHandler extends Handler {
	final ReloadListener listener;
	ReloadResultHandler(ReloadListener listener) {
		this.listener = listener;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String res = msg.getData().getString("value");
		if (res == null || !res.equals("true")) {
			listener.activity.showNoCloudPromptDialog();
		} else {
			listener.activity.showProgress("Processing");
			listener.activity.shareDocument(false);
		}
	}
}
