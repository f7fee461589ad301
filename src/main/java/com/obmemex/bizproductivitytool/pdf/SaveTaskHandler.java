/*
 * Receives the storage check started by SaveClickListener. A "true" value calls
 * saveDocument(false) and clears receiverRegistered, while any other or missing value shows the
 * cloud-full save dialog.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.os.Handler;
import android.os.Message;

/** The save task handler.
 *
 */
class SaveTaskHandler extends Handler
{
    final SaveClickListener parent;

    /**
     * Instantiates a new save task handler.
     *
     * @param clickListener the click listener
     */
    SaveTaskHandler(SaveClickListener clickListener)
    {
        parent = clickListener;
    }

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
