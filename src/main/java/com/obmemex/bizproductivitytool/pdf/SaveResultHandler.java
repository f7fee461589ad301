/*
 * Handles a storage-check result sent as a "value" string in the message data. On "true", a file
 * that is not updated and already has an id only closes the progress and navigates up; otherwise
 * saveDocument(false) runs, and shareFile() follows either way. Any other value, including a
 * missing one, shows the cloud-full dialog.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;

/** The Class PDF Saving result handler.
  *
  */
class SaveResultHandler extends Handler
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new save result handler.
     *
     * @param editActivity the edit activity
     */
    SaveResultHandler(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        String storeStatus = msg.getData().getString("value");

        if (storeStatus != null && storeStatus.equals("true"))
        {
            if (!activity.pdfFileUpdated && activity.fileId != 0)
            {
                if (PDFEditingActivity.progressDialog != null)
                    PDFEditingActivity.progressDialog.dismiss();

                NavUtils.navigateUpFromSameTask(activity);
            }
            else
                activity.saveDocument(false);

            activity.shareFile();
        }
        else
            activity.showCloudFullDialog();
    }
}
