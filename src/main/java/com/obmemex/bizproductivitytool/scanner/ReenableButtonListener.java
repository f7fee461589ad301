/*
 * Button handler that turns the save menu item back on, when saveMenuItem is set, and then closes
 * its dialog.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class ReenableButtonListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	ReenableButtonListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		if (activity.saveMenuItem != null) {
			activity.saveMenuItem.setEnabled(true);

		}
		dialog.dismiss();
	}
}
