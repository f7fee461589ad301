/*
 * Applies the dialog's text to reader.annot and copies it to the display field. It then closes the
 * dialog, passes the value from pdfView.e() with (x, y) back to pdfView.a, and refreshes the
 * reader at that point.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class TextEditClickListener implements View.OnClickListener {
	
	/** The outer CustomPDFReader instance */
	final CustomPDFReader reader;

	private final EditText input;
	private final EditText display;
	private final Dialog dialog;

	private final float x;
	private final float y;

	TextEditClickListener(CustomPDFReader customPDFReader, EditText input,
			EditText display, Dialog dialog, float x, float y) {
		this.reader = customPDFReader;
		this.input = input;
		this.display = display;
		this.dialog = dialog;
		this.x = x;
		this.y = y;
	}

	@Override
	public void onClick(View view) {

		String freeTextStr = input.getText().toString();
		display.setText(freeTextStr);

		// An empty input sets the annotation text to "", so reader.annot must be set before this
		// click.
		if (freeTextStr.equals(""))
			reader.annot.f("");
		else
			reader.annot.f(freeTextStr);

		dialog.dismiss();

		float scale = reader.pdfView.e();
		reader.pdfView.a(scale, x, y);
		reader.refreshAt(x, y);
	}
}
