/*
 * Closes the dialog, passes the value from pdfView.e() with the stored (x, y) to pdfView.a, then
 * refreshes the reader at that point; no text is changed.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.view.View;

class ViewportClickListener implements View.OnClickListener {
	
	/** The outer CustomPDFReader instance */
	final CustomPDFReader reader;
	
	private final Dialog dialog;
	private final float x;
	private final float y;

	ViewportClickListener(CustomPDFReader customPDFReader, Dialog dialog, float x, float y) {
		this.reader = customPDFReader;
		this.dialog = dialog;
		this.x = x;
		this.y = y;
	}

	@Override
	public void onClick(View arg0) {
		dialog.dismiss();
		float scale = reader.pdfView.e();
		reader.pdfView.a(scale, x, y);
		reader.refreshAt(x, y);
	}
}
