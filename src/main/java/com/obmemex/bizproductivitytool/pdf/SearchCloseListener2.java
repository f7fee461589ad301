package com.obmemex.bizproductivitytool.pdf;

import com.actionbarsherlock.widget.SearchView;

/**
 * Closing the list search shows the search icon again, hides the search view and reloads the
 * whole list.
 */
class SearchCloseListener2 implements
		SearchView.OnCloseListener {
	final PDFMainActivity activity;

	SearchCloseListener2(PDFMainActivity pdfmainactivity) {
		activity = pdfmainactivity;
	}

	public boolean onClose() {
		activity.searchItem.setVisible(true);
		activity.searchViewItem.setVisible(false);
		activity.loadDocuments(null);
		return false;
	}
}
