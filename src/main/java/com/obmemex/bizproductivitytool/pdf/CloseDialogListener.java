package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/** PDF Close Dialog Listener to close it.
 * 
 */
class CloseDialogListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new close dialog listener.
     *
     * @param ediActivity the edi activity
     */
    CloseDialogListener(PDFEditingActivity ediActivity)
    {
       activity = ediActivity; 
    }
    
    /**
     * Closes only this dialog; nothing is saved, and the document and save menu item stay as they
     * are.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
     // Just dismiss the dialog 
        dialog.dismiss();        
    }
}
