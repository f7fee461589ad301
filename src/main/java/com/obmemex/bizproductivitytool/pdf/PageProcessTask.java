package com.obmemex.bizproductivitytool.pdf;

import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.util.Logger;
import com.radaee.pdf.Page;

/**
 * Processes the annotations of every page of the document asynchronously.
 *
 */
public class PageProcessTask extends AsyncTask<Boolean, Void, Boolean> {
	
	/** The outer CustomPDFReader instance */
	final CustomPDFReader reader;

	public PageProcessTask(CustomPDFReader customPDFReader) {
		this.reader = customPDFReader;
	}

	protected Boolean markAnnotations(Boolean... restore) {
		// Any exception stops the remaining pages and yields false; restore must hold at least one
		// value, otherwise restore[0] throws and the result is false.
		try {
			// Enumerate pages in current document till the last page
			for (int pageNumber = 0; pageNumber <= reader.document.c() - 1; pageNumber++) {
				Page page = reader.document.a(pageNumber);
				// Null pages are skipped.
				if (page != null) {
					page.d();

					int annotationCount = page.e();

					// Refreshed for every page but written back only when the page has
					// annotations.
					reader.pageAnnots = reader.pdfView.a(pageNumber);

					if (annotationCount != 0) {
						// Enumerate annotations in current page till the last one
						for (int index = 0; index < annotationCount; index++) {
							page.b(index).a(restore[0]);
						} // End of annotations enumeration
						reader.pdfView.a(reader.pageAnnots);
					}

					page.a();
				} // End of current page processing
			} // End of page enumeration
			
			return true;
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"XML Pasing Excpetion = " + e);
			return false;
		}
	}

	/**
	 * Runs whether marking succeeded or not; the result is ignored.
	 */
	protected void finishMarking(Boolean result) {
		/* Notify the callback that marking finished */
		reader.callback.onMarkingFinished();
	}

	@Override
	protected Boolean doInBackground(Boolean... restore) {
		return this.markAnnotations(restore);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.finishMarking(result);
	}
}
