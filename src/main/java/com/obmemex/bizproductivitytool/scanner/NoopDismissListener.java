/*
 * Dialog button handler whose only effect is to dismiss its dialog; the main scan activity is left
 * untouched.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class NoopDismissListener implements DialogInterface.OnClickListener {

	 final ScanToCloudMainActivity activity;
	
	
	NoopDismissListener(ScanToCloudMainActivity scantocloud) {
		this.activity = scantocloud;
		
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// just close dialog
		dialog.dismiss();
		
	}
	
}
