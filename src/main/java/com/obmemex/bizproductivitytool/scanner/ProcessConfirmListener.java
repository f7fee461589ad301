/*
 * Button handler that closes its dialog, shows a "Processing" progress and calls
 * shareDocument(true) on the preview activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class ProcessConfirmListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	ProcessConfirmListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.showProgress("Processing");
		activity.shareDocument(true);
	}

}
