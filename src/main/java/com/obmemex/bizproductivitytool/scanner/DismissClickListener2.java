/*
 * Scan preview dialog button handler that only dismisses the clicked dialog and leaves the
 * activity as it was.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	DismissClickListener2(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
	
	}
}
