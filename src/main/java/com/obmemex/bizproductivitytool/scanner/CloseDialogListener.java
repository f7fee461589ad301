/*
 * Scan preview dialog button handler whose only action is to dismiss the dialog that was clicked,
 * with no other effect.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	CloseDialogListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
