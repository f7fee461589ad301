/*
 * Re-enables the save menu item and dismisses the dialog. The null check lets a click that arrives
 * before saveMenuItem is set still dismiss the dialog.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

class EnableButtonListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new enable button listener.
     * 
     * @param editActivity the edit activity
     */
    EnableButtonListener(PDFEditingActivity editActivity)
    {
        this.activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.saveMenuItem != null)
        {
            activity.saveMenuItem.setEnabled(true);
        }
        dialog.dismiss();
    }
}
