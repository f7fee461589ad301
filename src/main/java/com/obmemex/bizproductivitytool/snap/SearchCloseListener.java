package com.obmemex.bizproductivitytool.snap;

import com.actionbarsherlock.widget.SearchView;

/**
 * Closing the search box brings back the search action and the whole list. Returning false lets
 * the SearchView collapse and drop the keyboard itself.
 */
class SearchCloseListener implements SearchView.OnCloseListener {
    final SnapMainActivity activity;

    SearchCloseListener(final SnapMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.searchViewMenuItem.setVisible(false);
        activity.searchMenuItem.setVisible(true);
        activity.loadSnapList(null);
        return false;
    }
}
