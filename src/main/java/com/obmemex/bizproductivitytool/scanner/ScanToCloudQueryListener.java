/*
 * Filters the scan document list as the search text changes: null or blank text reloads all
 * documents, and anything else is used as the filter. Submitting returns false, so the search
 * view's own handling runs.
 */
package com.obmemex.bizproductivitytool.scanner;

import com.actionbarsherlock.widget.SearchView;

class ScanToCloudQueryListener implements SearchView.OnQueryTextListener {

	final ScanToCloudMainActivity activity;
	
	ScanToCloudQueryListener(ScanToCloudMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		if(newText == null || (newText != null && newText.trim().equals(""))) {
			activity.loadScanDocuments(null);
		} else {               
			activity.loadScanDocuments(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

}
