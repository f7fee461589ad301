/*
 * Handles cancel in the annotation dialog: it ends the edit, reports the unchanged changeCount,
 * clears pending touch points, then closes the dialog.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.view.View;

class CancelAnnotationListener implements View.OnClickListener {

	/** The outer CustomPDFReader instance */
	final CustomPDFReader reader;

	private final Dialog dialog;

	CancelAnnotationListener(CustomPDFReader customPDFReader, Dialog dialog) {
		this.reader = customPDFReader;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		reader.callback.onEditEnded();
		reader.callback.onPageIndexUpdated(reader.changeCount);
		reader.touchPoints = null;
		dialog.dismiss();
	}
}
