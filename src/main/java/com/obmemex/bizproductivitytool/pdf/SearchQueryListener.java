/*
 * Drives in-document search from the search view. A submitted query is trimmed, stored in
 * lastQuery, passed to pdfReader.search and then find(0), and the keyboard is toggled away. While
 * searching, a text change restores the search menu layout.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.widget.SearchView;

/** Search Query Text Listener.
 * 
 */
class SearchQueryListener implements SearchView.OnQueryTextListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new search query listener.
     * @param editActivity the edit activity
     */
    SearchQueryListener(PDFEditingActivity editActivity)
    {
       activity = editActivity; 
    }
    
    @Override
    public boolean onQueryTextChange(String newText)
    {
        // The menu is switched only when findTextViewMenuItem is hidden and findTextMenuItem is
        // visible; the view is then expanded and its focus cleared. Returning false lets the
        // SearchView handle the change as usual.
        if (activity.searching)
        {
            if (!activity.findTextViewMenuItem.isVisible()
                    && activity.findTextMenuItem.isVisible())
            {
                activity.updateMenuVisibility(true);
                activity.searchView.setIconified(false);
                activity.searchView.clearFocus();
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // A null or blank query is ignored but still returns true, consuming the submit. For
        // example, "  invoice " is stored and searched as "invoice".
        if (query != null && !query.trim().equals(""))
        {
            activity.lastQuery = query.trim();

            activity.pdfReader.search(activity.lastQuery, false, false);
            activity.pdfReader.find(0);

            InputMethodManager imm = (InputMethodManager) activity.searchView
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return true;
    }
}
