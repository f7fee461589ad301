package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/** PDF Save without dismiss listener.
 * 
 */
class SaveWithoutDismissListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new save without dismiss listener.
     * 
     * @param editActivity the edit activity
     */
    SaveWithoutDismissListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    /**
     * Saves with flag true but leaves the dialog open; closing it has to happen outside this
     * listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.showProgressDialog("Save");

        activity.saveDocument(true);
        activity.receiverRegistered = false;
    }
}
