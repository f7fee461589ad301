/*
 * Dialog button handler that dismisses its dialog for any button and leaves the scan activity's
 * state unchanged.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class EFaxScanDismissListener implements
		DialogInterface.OnClickListener {

	final EFaxScanMainActivity activity;

	EFaxScanDismissListener(EFaxScanMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
	}

}
