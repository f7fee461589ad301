/*
 * Button handler that shows a "Processing" progress, then calls exportDocument(true) on the
 * preview activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class SaveListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	SaveListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		activity.showProgress("Processing");
		activity.exportDocument(true);
	}

}
