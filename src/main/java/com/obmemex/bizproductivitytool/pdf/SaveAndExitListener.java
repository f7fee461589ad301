package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;
import android.support.v4.app.NavUtils;

/** A Listener to save and exit pdf.
 * 
 */
class SaveAndExitListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * PDF Save and Exit listener
     * @param ediActivity the edi activity
     */
    SaveAndExitListener(PDFEditingActivity ediActivity)
    {
       activity = ediActivity; 
    }
    
    /**
     * Saves only when the document changed or has no file id yet (fileId 0). Otherwise it closes
     * the dialog and navigates up. shareFile runs in both cases.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.showProgressDialog("Save");
        
        if (activity.pdfFileUpdated || activity.fileId == 0)            
            activity.saveDocument(false);
        else
        {
            if (dialog != null)
                dialog.dismiss();

            NavUtils.navigateUpFromSameTask(activity);
        }

        activity.shareFile();        
    }
}
