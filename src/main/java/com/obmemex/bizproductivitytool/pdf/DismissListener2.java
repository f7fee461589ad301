/*
 * Dialog button handler that only dismisses its dialog. It never reads the activity reference it
 * holds.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

class DismissListener2 implements
		android.content.DialogInterface.OnClickListener {
	final PDFMainActivity activity;

	DismissListener2(PDFMainActivity pdfmainactivity) {
		activity = pdfmainactivity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
