/*
 * Dismisses the dialog when its button is pressed and leaves the preview activity as it is.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class ScanPreviewCancelListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	
	ScanPreviewCancelListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
