package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/**
 * Re-enables the save menu item when it exists, then closes the dialog. No save is started.
 */
class EnableButtonDismissListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new enable button dismiss listener.
     * 
     * @param editActivity the edit activity
     */
    EnableButtonDismissListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.saveMenuItem != null)
            activity.saveMenuItem.setEnabled(true);
        dialog.dismiss();
    }
}
