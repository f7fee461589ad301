/*
 * Receives the scan download result and always dismisses the progress dialog first. On success it
 * builds and merges a PDF from selectedScan using the group id and name carried by the intent.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class EFaxScanDownloadReceiver extends BroadcastReceiver {
	final EFaxScanMainActivity activity;

	EFaxScanDownloadReceiver(EFaxScanMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		long group_id = intent.getLongExtra(
				AppConstants.KEY_UPLOAD_RESULT, 0);
		
		String groupName = intent.getStringExtra(
				AppConstants.KEY_GROUP_NAME);

		Logger.logDebugWithTag("scan", " **** group_id=" + group_id
				+ "**** + groupName (" + groupName + ")");

		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}

		// Unlike the cancel receiver, 0 counts as success here; 0 is also the value when the extra
		// is missing. Only -1 is failure. After a user cancel it is silent and just resets the
		// flag; otherwise it shows a toast and reloads the scan list.
		if (group_id != -1) {

			activity.buildAndMergePdf(activity.selectedScan, group_id, groupName);
    			
		} else {
			if (activity.downloadCancelled) {
				activity.downloadCancelled = false;
			} else {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.action_download_from_cloud_fail), Toast.LENGTH_SHORT)
						.show();
				activity.loadScanList(null);
			}
		}
	}
}
