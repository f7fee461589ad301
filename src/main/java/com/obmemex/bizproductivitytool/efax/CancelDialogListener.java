/*
 * Dialog button handler whose click only dismisses the dialog, leaving the activity's click lock
 * and cached key as they are.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final EFaxMainActivity activity;

	CancelDialogListener(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
