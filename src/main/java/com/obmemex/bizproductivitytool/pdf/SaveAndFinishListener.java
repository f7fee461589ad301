package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/** 
 * Save and Finish Listener.
 *
 */
class SaveAndFinishListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new save and finish listener.
     *
     * @param editActivity the edit activity
     */
    SaveAndFinishListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    /**
     * Saves with flag true, then calls shareFile straight away. The dialog stays open and
     * receiverRegistered is left as it is.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.showProgressDialog("Save");

        activity.saveDocument(true);

        activity.shareFile();
    }
}
