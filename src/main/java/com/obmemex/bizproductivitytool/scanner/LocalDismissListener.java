/*
 * Dialog button handler that just dismisses its dialog; the BrowseLocalScan reference is stored
 * but never read.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class LocalDismissListener implements DialogInterface.OnClickListener {
	final BrowseLocalScan scan;

	LocalDismissListener(final BrowseLocalScan scan) {
		this.scan = scan;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
