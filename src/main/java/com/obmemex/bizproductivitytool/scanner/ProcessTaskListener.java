/*
 * Button handler that shows a "Processing" progress and runs StorageCheckTask, passing it a new
 * ScanPreviewHandler bound to the activity to take the storage-check result.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

class ProcessTaskListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	ProcessTaskListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@SuppressLint("HandlerLeak")
	public void onClick(final DialogInterface dialog, int id) {
		activity.showProgress("Processing");
		Handler mSyncHandler = new ScanPreviewHandler(activity);
		new StorageCheckTask(activity, mSyncHandler).execute();
	}

}
