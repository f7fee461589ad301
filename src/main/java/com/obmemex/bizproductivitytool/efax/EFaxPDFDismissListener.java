/*
 * Dialog button handler that closes the dialog it belongs to and changes nothing on the PDF
 * screen.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class EFaxPDFDismissListener implements DialogInterface.OnClickListener {

	final EFaxPDFMainActivity activity;

	EFaxPDFDismissListener(EFaxPDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
	}
}
