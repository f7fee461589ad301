/*
 * Handles a dialog button for a BrowseCloudRoot screen. With a path, it shows loading and loads
 * that path on the screen; with a null path, it finishes the screen instead.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class BrowseCloudRootDialogListener implements android.content.DialogInterface.OnClickListener {

    final BrowseCloudRoot root;
    private final String path;

    BrowseCloudRootDialogListener(BrowseCloudRoot root, String s)
    {
        this.root = root;
        path = s;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(path != null)
        {
            root.showLoading();
            root.loadPath(path);
            return;
        } else
        {
            root.finish();
            return;
        }
    }
}
