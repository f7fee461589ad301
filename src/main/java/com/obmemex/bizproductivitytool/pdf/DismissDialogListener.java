package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/**
 * Only closes the dialog; this click makes no use of the activity reference.
 */
class DismissDialogListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new dismiss dialog listener.
     * 
     * @param editActivity the edit activity
     */
    DismissDialogListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
