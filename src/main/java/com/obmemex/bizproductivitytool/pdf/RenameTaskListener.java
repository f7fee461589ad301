/*
 * Starts a cloud rename for a new name and file record given at construction. RenameTask renames
 * the current activity.fileName using the record's id and status and accountDir, and the shared
 * processingDialog is shown while it runs.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.RenameTask;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;

class RenameTaskListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;
    
    private final String fileName;
    
    private final FileInfo fileEntry;
    
    /**
     * Instantiates a new rename task listener.
     *  
     * @param editActivity the edit activity
     * @param name the name
     * @param fileInfo the file info
     */
    RenameTaskListener(PDFEditingActivity editActivity, String name, FileInfo fileInfo)
    {
        activity = editActivity;
        fileName = name;
        fileEntry = fileInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        RenameTask renameTask = new RenameTask(activity);
        renameTask.start(activity.fileName,fileName,
                fileEntry.getFileId(),fileEntry.getStatus(),
                10002,activity.accountDir);
        // initProcessingDialog runs first so the static processingDialog is set up before show()
        // is called on it.
        activity.initProcessingDialog();
        PDFEditingActivity.processingDialog.show();

    }
}
