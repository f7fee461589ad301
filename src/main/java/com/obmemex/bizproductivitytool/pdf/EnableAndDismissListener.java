package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.content.DialogInterface;

class EnableAndDismissListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    private final Dialog dialog;

    /**
     * Instantiates a new enable and dismiss listener.
     * 
     * @param editActivity the edit activity
     * @param dlg the dialog
     */
    EnableAndDismissListener(PDFEditingActivity editActivity, Dialog dlg)
    {
        activity = editActivity;
        dialog = dlg;
    }

    /**
     * Cancel path. It closes the clicked dialog, re-enables the save menu item when it exists,
     * then closes the optional extra dialog. Nothing is saved.
     */
    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        dlg.dismiss();
        
        if (activity.saveMenuItem != null)
            activity.saveMenuItem.setEnabled(true);

        if(dialog != null)
            dialog.dismiss();
    }
}
