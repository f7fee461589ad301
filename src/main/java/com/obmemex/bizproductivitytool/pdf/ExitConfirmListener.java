/*
 * Closes the editor. It dismisses the dialog, releases pdfReader and closes pdfDocument, skipping
 * each one that is null so a document that never opened does not throw, and then finishes the
 * activity.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new exit confirm listener.
     * 
     * @param editActivity the edit activity
     */
    ExitConfirmListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (activity.pdfReader != null)
            activity.pdfReader.release();
        if (activity.pdfDocument != null)
            activity.pdfDocument.close();

        activity.finish();
    }
}
