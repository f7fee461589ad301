package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/**
 * Closes the dialog and nothing else; this click does not change the stored activity.
 */
class DialogDismissListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new dialog dismiss listener.
     * 
     * @param editActivty the edit activty
     */
    DialogDismissListener(PDFEditingActivity editActivty)
    {
        this.activity = editActivty;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
       dialog.dismiss(); 
    }
}
