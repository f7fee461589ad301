/*
 * Button handler that closes its dialog, shows progress and runs StorageCheckTask, whose result
 * goes to ProcessResultHandler; that handler either starts ScanPreviewSaveTask with "false" or
 * shows the no-cloud-memory dialog.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

class ProcessClickListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;

	ProcessClickListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("HandlerLeak")
	public void onClick(final DialogInterface dialog, int id) {

		// check cloud memory
		dialog.dismiss();
		activity.showProgress("Processing");
		Handler mHandler = new ProcessResultHandler(this);
		new StorageCheckTask(activity, mHandler).execute();

	}

}
