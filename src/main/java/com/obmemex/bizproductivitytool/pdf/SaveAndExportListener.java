/*
 * Begins a save-and-export. It shows the "Save" progress and runs StorageCheckTask with an
 * ExportResultHandler, which on a "true" result calls saveDocument(false) and otherwise shows the
 * cloud-full save dialog.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;
import android.os.Handler;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

class SaveAndExportListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new save and export listener.
     * 
     * @param editActivity the edit activity
     */
    SaveAndExportListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.showProgressDialog("Save");

        Handler h = new ExportResultHandler(this);
        new StorageCheckTask(activity,h).execute();
    }
}
