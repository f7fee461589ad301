/*
 * Button handler that closes its dialog, shows progress and runs StorageCheckTask with a
 * LoginResultHandler, which calls saveDocument(3) on a "true" result or shows the no-cloud-memory
 * dialog otherwise.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

class ProcessLoginClickListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;

	ProcessLoginClickListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("HandlerLeak")
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.showProgress("Processing");
		Handler mHandler = new LoginResultHandler(this);
		new StorageCheckTask(activity, mHandler).execute();
	}

}
