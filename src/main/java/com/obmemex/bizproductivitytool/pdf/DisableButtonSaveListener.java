/*
 * Saves the document from a dialog button. It disables the save menu item if the menu has been
 * created, shows the "Save" progress, calls saveDocument(true) and clears receiverRegistered.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

class DisableButtonSaveListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * PDF Disable Save listener
     *
     * @param editActivity the edit activity
     */
    DisableButtonSaveListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.saveMenuItem != null)
            activity.saveMenuItem.setEnabled(false);
        dialog.dismiss();
        activity.showProgressDialog("Save");

        activity.saveDocument(true);
        activity.receiverRegistered = false;

    }
}
