/*
 * Dialog button handler that undoes a long-press selection: it releases the click lock, clears the
 * cached key, refreshes the fax list and dismisses the dialog.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class ClearSelectionListener2 implements DialogInterface.OnClickListener {
	final EFaxMainActivity activity;

	ClearSelectionListener2(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.clickLocked = false;
		activity.cachedKey = null;
		activity.faxAdapter.notifyDataSetChanged();
		dialogInterface.dismiss();
	}
}
