/*
 * Dialog button handler that just dismisses the dialog and leaves the main scan activity as it is.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class CloseDialogListener2 implements DialogInterface.OnClickListener {
	final ScanToCloudMainActivity activity;
	
	CloseDialogListener2(ScanToCloudMainActivity scantocloud) {
		this.activity = scantocloud;
		
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
