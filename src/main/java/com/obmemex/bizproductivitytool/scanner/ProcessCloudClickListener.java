/*
 * Button handler that closes its dialog, shows a "Processing" progress and starts
 * ScanPreviewSaveTask with "true", without the StorageCheckTask step that ProcessClickListener
 * runs first.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class ProcessCloudClickListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;

	ProcessCloudClickListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.showProgress("Processing");
		new ScanPreviewSaveTask(activity).execute(String.valueOf(true));

	}

}
