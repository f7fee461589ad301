/*
 * Button handler for a scan preview dialog that just dismisses the clicked dialog, with no other
 * effect.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	DismissListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
