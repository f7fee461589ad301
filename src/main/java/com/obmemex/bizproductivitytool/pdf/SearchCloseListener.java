/*
 * Ends a text search when the search view closes. It hides the soft keyboard, switches the menu
 * back, stops the reader's find and clears searching. Returning true tells the SearchView the
 * close is handled, so its default close behavior is skipped.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.widget.SearchView;

/** Search Close Listener.
 * 
 */
class SearchCloseListener implements SearchView.OnCloseListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new search close listener.
     * @param editActivity the edit activity
     */
    SearchCloseListener(PDFEditingActivity editActivity)
    {
       activity = editActivity; 
    }
    
    @Override
    public boolean onClose()
    {
        // getCurrentFocus() is null when no view holds focus, and its window token is needed to
        // hide the keyboard.
        if (activity.getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.searchView
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        activity.updateMenuVisibility(false);
        activity.pdfReader.findEnd();
        activity.searching = false;

        return true;
    }
}
