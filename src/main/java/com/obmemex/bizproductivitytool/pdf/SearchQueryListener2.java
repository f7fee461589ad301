/*
 * Live search for the PDF list. Each text change reloads the documents filtered by the query, or
 * the full list when the text is null or blank.
 */
package com.obmemex.bizproductivitytool.pdf;

import com.actionbarsherlock.widget.SearchView;

class SearchQueryListener2 implements
		SearchView.OnQueryTextListener {
	final PDFMainActivity activity;

	SearchQueryListener2(PDFMainActivity pdfmainactivity) {
		activity = pdfmainactivity;
	}

	public boolean onQueryTextChange(String s) {
		if (s == null || s != null && s.trim().equals(""))
			activity.loadDocuments(null);
		else
			activity.loadDocuments(s);
		return true;
	}

	public boolean onQueryTextSubmit(String s) {
		// Returning false leaves submit to the SearchView's default handling, since filtering
		// already happens on every change.
		return false;
	}
}
