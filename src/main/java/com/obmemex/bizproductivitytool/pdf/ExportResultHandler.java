package com.obmemex.bizproductivitytool.pdf;

import android.os.Handler;
import android.os.Message;

/** The Class PDF Export result Handler.
 * 
 */
class ExportResultHandler extends Handler
{
    final SaveAndExportListener parent;

    /**
     * Instantiates a new export result handler.
     *
     * @param saveAndExportListener the save and export listener
     */
    ExportResultHandler(SaveAndExportListener saveAndExportListener)
    {
        parent = saveAndExportListener;
    }

    /**
     * A "value" of exactly "true" saves with flag false and clears receiverRegistered. Anything
     * else, including null, shows the cloud-full save dialog.
     */
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        String status = msg.getData().getString("value");

        if (status != null && status.equals("true"))
        {
            parent.activity.saveDocument(false);
            parent.activity.receiverRegistered = false;
        }
        else
            parent.activity.showCloudFullSaveDialog();
    }
}
