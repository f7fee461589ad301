/*
 * Cancel handler that only dismisses its dialog. It never reads the owner reference it holds.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

class ProgressCancelListener implements
		android.content.DialogInterface.OnCancelListener {
	final PdfSaveProgress owner;

	ProgressCancelListener(PdfSaveProgress pdfsaveprogress) {
		owner = pdfsaveprogress;
	}

	public void onCancel(DialogInterface dialoginterface) {
		dialoginterface.dismiss();
	}
}
