package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.content.DialogInterface;

/** PDF Save and Close Listener.
 * 
 */
class SaveAndCloseListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    private final Dialog dialog;

    /**
     * Instantiates a new save and close listener.
     * 
     * @param saveActivity the save activity
     * @param dlg the dialog
     */
    SaveAndCloseListener(PDFEditingActivity saveActivity, Dialog dlg)
    {
        activity = saveActivity;
        dialog = dlg;
    }

    /**
     * Closes both the clicked dialog and the extra dialog passed in, which may be null. Then it
     * saves with flag true and clears receiverRegistered.
     */
    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        activity.showProgressDialog("Save");

        dlg.dismiss();
        
        if(dialog != null)
            dialog.dismiss();
        
        activity.saveDocument(true);
        activity.receiverRegistered = false;
    }
}
