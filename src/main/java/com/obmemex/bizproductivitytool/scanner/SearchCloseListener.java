package com.obmemex.bizproductivitytool.scanner;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.widget.SearchView;

/**
 * Closing the search field hides the keyboard, swaps the field back for the search button and
 * lists every document again.
 */
class SearchCloseListener implements SearchView.OnCloseListener {

	final ScanToCloudMainActivity activity;

	SearchCloseListener(ScanToCloudMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onClose() {
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		activity.searchViewMenuItem.setVisible(false);
		activity.searchMenuItem.setVisible(true);
		activity.loadScanDocuments(null);
		return true;
	}
}
