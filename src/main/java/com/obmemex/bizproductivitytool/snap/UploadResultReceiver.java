/*
 * Broadcast receiver for SnapMainActivity that reports upload results. It reads the file id extra,
 * shows a success or failure toast, then reloads the snap list.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class UploadResultReceiver extends BroadcastReceiver {
    final SnapMainActivity activity;

    UploadResultReceiver(SnapMainActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A file id is a finished upload and -1 a failed one; 0 (upload started) only reloads.
        long fileId = intent.getLongExtra(AppConstants.EXTRA_FILE_ID, 0);
        // Any positive id counts as success. Any negative value, not only -1, gives the failure
        // toast.
        if (fileId > 0) {
            Logger.logDebugWithTag("BizProductivityTools", "received: " + fileId + ", update layout");
            Toast.makeText(context, activity.getResources().getString(R.string.action_upload_from_cloud_success), Toast.LENGTH_SHORT).show();
        }
        else if (fileId < 0) {
            Toast.makeText(context, activity.getResources().getString(R.string.action_upload_from_cloud_fail), Toast.LENGTH_SHORT).show();
        }
        // The reload runs for every broadcast, whatever the id, including when the extra is
        // missing and defaults to 0.
        activity.loadSnapList(null);
    }
}
