/*
 * Dialog button handler that only closes the dialog, so the click lock set by a long press is not
 * released here.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener {
	final EFaxMainActivity activity;

	DismissDialogListener3(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
