/*
 * Reacts to a rename-finished broadcast. It reads the file id and new name from the intent and
 * dismisses the shared processingDialog that the rename showed. For any id other than -1 it points
 * fileName and filePath at the new name under tempDir and reopens the document.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.Logger;

/** The Class File Renamed BroadCast Receiver.
 *
 */
class FileRenamedReceiver extends BroadcastReceiver
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new file renamed receiver.
     *
     * @param editActivity the edit activity
     */
    FileRenamedReceiver(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        long fileId = intent.getLongExtra(AppConstants.EXTRA_FILE_ID, 0);
        String newFileName = intent.getStringExtra(AppConstants.KEY_FILE_NAME);
        Logger.logDebug(" fileId [" + fileId + "] newFileName [" + newFileName
                + "]");
        if (PDFEditingActivity.processingDialog != null)                    
            PDFEditingActivity.processingDialog.dismiss();
        // A missing id extra reads as 0, not -1, so only an explicit -1 takes the toast branch.
        // For example, id 42 with name "report.pdf" sets filePath to tempDir + "report.pdf".
        if (fileId != -1)
        {
            Logger.logDebugWithTag("BizProductivityTools", "received: "
                    + fileId + ", update layout");
            activity.fileName = newFileName;
            activity.filePath = activity.tempDir + newFileName;
            activity.openDocument();
        }
        else
        {
            Toast.makeText(context, "handle failed cases here", Toast.LENGTH_SHORT).show();
        }
    }
}
