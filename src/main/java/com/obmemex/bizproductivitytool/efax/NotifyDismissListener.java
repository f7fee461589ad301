/*
 * Dialog button handler that releases the click lock and refreshes the fax list but keeps the
 * cached key, then dismisses the dialog.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class NotifyDismissListener implements DialogInterface.OnClickListener {
	final EFaxMainActivity activity;

	NotifyDismissListener(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.clickLocked = false;
		activity.faxAdapter.notifyDataSetChanged();
		dialogInterface.dismiss();
	}
}
