/*
 * Handles a dialog button press: it dismisses the dialog, sets the scan's editScanMode to 1 and
 * then asks that scan to download the file at the stored path and name.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class BrowseCloudScanListener implements DialogInterface.OnClickListener {

	final BrowseCloudScan scan;	
	private final String path;
	private final String name;
	
	BrowseCloudScanListener(BrowseCloudScan scan, String path, String name) {
		this.scan = scan;
		this.path = path;
		this.name = name;
	}	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		scan.editScanMode = 1;
		scan.downloadScanFile(path, name);
	}
}
