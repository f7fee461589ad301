/*
 * Button handler that shows a "Processing" progress and then calls shareDocument(true) on the
 * preview activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class SyncListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	SyncListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		activity.showProgress("Processing");
		activity.shareDocument(true);
	}

}
