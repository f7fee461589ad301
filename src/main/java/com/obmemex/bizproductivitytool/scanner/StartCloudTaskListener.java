/*
 * Button handler that shows a "Processing" progress and starts a new ScanPreviewSaveTask with the
 * string argument "true".
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class StartCloudTaskListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	StartCloudTaskListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		activity.showProgress("Processing");
		new ScanPreviewSaveTask(activity).execute(String.valueOf(true));

	}

}
