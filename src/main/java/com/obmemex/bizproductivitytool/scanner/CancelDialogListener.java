/*
 * Dialog button handler whose click only dismisses the dialog and leaves the activity's state
 * unchanged.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final ScanBorwsingMainActivity activity;

	CancelDialogListener(ScanBorwsingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
