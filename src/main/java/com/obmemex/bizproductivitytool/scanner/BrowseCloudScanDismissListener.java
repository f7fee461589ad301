/*
 * Button handler for a cloud scan browser dialog that only dismisses the dialog it was attached to
 * and does nothing else.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class BrowseCloudScanDismissListener implements DialogInterface.OnClickListener {

	final BrowseCloudScan activity;
	
	BrowseCloudScanDismissListener(BrowseCloudScan browsecloudscan) {
		this.activity = browsecloudscan;
		
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the dialog
		dialog.dismiss();
	}
}
