/*
 * Button handler that runs StorageCheckTask with a ReloadResultHandler: a "true" result leads to
 * shareDocument(false), anything else to the no-cloud prompt; no progress shows until the check
 * succeeds.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

class ReloadListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	ReloadListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(final DialogInterface dialog, int id) {

		Handler mReloadHandler = new ReloadResultHandler(this);
		new StorageCheckTask(activity, mReloadHandler).execute();
	}

}
