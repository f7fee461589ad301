/*
 * Receives the StorageCheckTask result for ProcessClickListener: a "value" of exactly "true"
 * starts ScanPreviewSaveTask with "false"; null or anything else shows the no-cloud-memory dialog.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.Handler;
import android.os.Message;

class ProcessResultHandler extends Handler {
	final ProcessClickListener listener;

	ProcessResultHandler(ProcessClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String res = msg.getData().getString("value");
		if (res == null || !res.equals("true")) {
			listener.activity.showNoCloudMemoryDialog();
		} else {
			new ScanPreviewSaveTask(listener.activity)
					.execute(String.valueOf(false));
		}
	}

}
