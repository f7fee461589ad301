/*
 * Button handler that closes its dialog, then turns the save menu item back on when saveMenuItem
 * is not null.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class ReenableDismissListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	ReenableDismissListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
		if (activity.saveMenuItem != null) {
			activity.saveMenuItem.setEnabled(true);

		}
		
	}
}
