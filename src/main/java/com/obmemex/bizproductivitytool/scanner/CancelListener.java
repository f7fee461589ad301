/*
 * Button handler for a scan preview dialog that just dismisses the clicked dialog and changes
 * nothing else on the activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	CancelListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
