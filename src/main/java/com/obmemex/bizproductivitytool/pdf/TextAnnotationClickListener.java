/*
 * Handles OK in the text-annotation dialog. With non-empty text it sizes a box for the text from
 * the touch points and adds a styled text annotation to the page. It then passes every collected
 * annotation to the view and reports each one's page through the callback. Finally it counts the
 * change and closes the dialog.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obmemex.bizproductivitytool.R;
import com.radaee.a.c;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

class TextAnnotationClickListener implements View.OnClickListener {
	
	/** The outer CustomPDFReader instance */
	final CustomPDFReader reader;
	
	private final EditText input;
	private final float[] points;
	private final float zoom;
	private final int pageIndex;
	private final Matrix matrix;
	private final Page page;
	private final AnnotationCollector annotations;
	private final c annotationCollector;
	private final Dialog dialog;

	TextAnnotationClickListener(CustomPDFReader customPDFReader, EditText inputText,
			float[] points, float zoom, int pageIndex, Matrix matrix,
			Page page, AnnotationCollector annotations, c annotationCollector,
			Dialog dialog) {
		this.reader = customPDFReader;
		this.input = inputText;
		this.points = points;
		this.zoom = zoom;
		this.pageIndex = pageIndex;
		this.matrix = matrix;
		this.page = page;
		this.annotations = annotations;
		this.annotationCollector = annotationCollector;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String annotation = input.getText().toString();
		// Empty input adds nothing; both branches end the edit and report reader.changeCount when a
		// callback is set, and clear the pending rectangles (touchPoints) before the dialog closes.
		if (annotation.length() > 0) {

			// Order matters: the box is laid out for the text and clamped to the screen before the
			// points go to matrix.a and page.a.
			float[] points = CustomPDFReader.layoutTextFor(reader, this.points, zoom,
					annotation, pageIndex);
			points = reader.clampToScreen(points, zoom);
			matrix.a(points);

			page.a(points, reader.textSize, reader.textboxColor);
			// The annotation just added is read back from the last index, page.e() - 1.
			reader.annot = page.b(page.e()- 1);
			if (reader.annot != null) {
				reader.annot.a(0F);
				reader.annot.d(reader.textboxColor);
				reader.annot.c(reader
						.getResources()
						.getColor(
								R.color.bg_text_box_lightblue));
				reader.annot.f(annotation);
			}
			matrix.a();
			// add skips an object it already holds, so each distinct collected annotation is
			// visited once below.
			annotations.add(annotationCollector);
			// The loop covers every collected entry, not only the new one, and reports each
			// entry's l() value.
			for (int index = 0; index < annotations.count; ++index) {
				c collected = annotations.annotations[index];
				reader.pdfView.a(collected);

				if (reader.callback != null) {
					reader.callback
							.onPageRemoved(collected
									.l());
				}
			}
			// The change count advances only when a callback is set.
			if (reader.callback != null) {
				reader.changeCount++;
				reader.callback.onEditEnded();
				reader.callback
						.onPageIndexUpdated(reader.changeCount);
			}
			reader.touchPoints = null;

		} else {
			if (reader.callback != null) {
				reader.callback.onEditEnded();
				reader.callback.onPageIndexUpdated(reader.changeCount);
			}
			reader.touchPoints = null;
		}

		// Both branches close the dialog.
		dialog.dismiss();
	}
}
