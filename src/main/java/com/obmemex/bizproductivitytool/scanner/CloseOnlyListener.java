/*
 * Scan preview dialog button handler that closes the clicked dialog and does nothing more with the
 * activity or its state.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class CloseOnlyListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	CloseOnlyListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
