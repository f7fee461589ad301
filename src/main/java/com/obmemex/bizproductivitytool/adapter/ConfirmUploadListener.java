/*
 * OK handler of the roaming dialog. It shows the progress dialog again, since showRoamingDialog
 * closed it, then runs StorageCheckTask. UploadResultHandler turns the answer into finishUpload or
 * the no-memory dialog for the same item.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

class ConfirmUploadListener implements DialogInterface.OnClickListener {
    final CloudFileAdapter adapter;
    private final PhotoRowItem2 item;

    ConfirmUploadListener(CloudFileAdapter adapter, PhotoRowItem2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    public void onClick(DialogInterface dialog, int which) {
        adapter.showProgressDialog();
        UploadResultHandler uploadResultHandler = new UploadResultHandler(this,
                item);
        StorageCheckTask task = new StorageCheckTask(adapter.context,
                uploadResultHandler);
        task.execute();
    }

}
