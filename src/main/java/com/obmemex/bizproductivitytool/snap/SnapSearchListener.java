package com.obmemex.bizproductivitytool.snap;

import com.actionbarsherlock.widget.SearchView;

/**
 * This class listens to get the typed keyword in search box and start filtering the results.
 *
 *
 */
class SnapSearchListener implements SearchView.OnQueryTextListener {
    final SnapMainActivity activity;

    SnapSearchListener(final SnapMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Null or whitespace-only text reloads the list with a null filter rather than the blank
        // string.
        if (newText == null || (newText != null && newText.trim().equals(""))) {
            activity.loadSnapList(null);
        } else {
            activity.loadSnapList(newText);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }
}
