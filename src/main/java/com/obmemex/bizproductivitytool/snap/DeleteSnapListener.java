/*
 * Handles the confirm click of a snap delete dialog: it sends a message through SendMessageTask
 * when a network is available, deletes the snap's local file and its database row, optionally
 * starts CloudRemoveTask, and reloads the list. Every value it needs is captured at construction.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.CloudRemoveTask;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

/**
 * This class is a listener to delete snap file in device local storage and cloud.
 *
 */
class DeleteSnapListener implements DialogInterface.OnClickListener {
    final SnapMainActivity activity;

    private final PhotoRowItem2 item;
    private final String fileName;
    private final long timestamp;
    private final boolean notify;

    DeleteSnapListener(final SnapMainActivity activity, final PhotoRowItem2 item,
            final String fileName, final long timestamp, final boolean notify) {
        this.activity = activity;
        this.item = item;
        this.fileName = fileName;
        this.timestamp = timestamp;
        this.notify = notify;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Without a network no message is sent, but the local delete still runs.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            final SendMessageTask sendMessageTask = new SendMessageTask(activity);
            sendMessageTask.execute("MobileOffice", "SNAP", "Modify", "NORMAL", "", "", "", "");
        }

        dialog.dismiss();
        String delPath;

        // A path value other than "0" selects the type folder and "0" selects the default folder;
        // both get the same file name appended.
        if (!item.getPath().equals("0")) {
            delPath = StorageUtil.buildTypePath(333) + fileName;
        } else {
            delPath = StorageUtil.buildDefaultPath(333) + fileName;
        }

        Logger.logDebugWithTag("BizProductivityTools", "delFile: " + delPath);
        final File del = new File(delPath);

        if (del.exists()) {
            del.delete();
        }

        // The row is found by the timestamp given at construction, not by the item.
        activity.snapDao.deleteSnapInDB(timestamp);

        if (notify) {
            new CloudRemoveTask(activity).start(10003, item.getTitle(),
                    activity.userAccount);
        }

        // Passing null reloads the list with no search filter.
        activity.loadSnapList(null);
    }
}
