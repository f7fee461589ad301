package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/**
 * Closes the dialog and leaves the document, activity state and save menu item untouched.
 */
class DismissListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * PDF Activity dismiss button listener constructor.
     * 
     * @param editActivity the edit activity
     */
    DismissListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
