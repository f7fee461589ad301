package com.obmemex.bizproductivitytool.pdf;

import android.app.Dialog;
import android.view.View;

/** Cancel Listener.
 * 
 */
class CancelEditListener implements View.OnClickListener
{
    final PDFEditingActivity activity;

    private final Dialog dialog;
    
    /**
     * Instantiates a new cancel edit listener.
     * 
     * @param editActivity the edit activity
     * @param dlg the dialog
     */
    CancelEditListener(PDFEditingActivity editActivity, Dialog dlg)
    {
        activity = editActivity;
        dialog = dlg;
    }

    /**
     * Ends annotation mode the same way as ApplyEditsListener, but leaves the note's subject and
     * content unchanged.
     */
    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        activity.pdfReader.endCurrentMode();

        activity.inAnnotMode = false;
        
        activity.inkButton.setEnabled(activity.pdfReader.isEditable());
        activity.noteButton.setEnabled(activity.pdfReader.isEditable());
        activity.selectButton.setEnabled(true);
    }
}
