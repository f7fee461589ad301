/*
 * Handles the broadcast that answers a scan download cancel request and closes the progress dialog
 * opened when the cancel button was pressed. The group id comes from the upload-result extra, and
 * the group name is only logged.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class EFaxScanCancelDownloadReceiver extends BroadcastReceiver {

	final EFaxScanMainActivity activity;

	EFaxScanCancelDownloadReceiver(EFaxScanMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logWarningWithTag("scan", " **** cancel_download_receiver ***");

		long group_id = intent.getLongExtra(
				AppConstants.KEY_UPLOAD_RESULT, 0);

		String groupName = intent.getStringExtra(
				AppConstants.KEY_GROUP_NAME);

		Logger.logDebugWithTag("scan", " **** group_id=" + group_id
				+ "**** + groupName (" + groupName + ")");

		// Success needs a real id: both -1 and a missing extra, which reads as 0, count as
		// failure. On failure the dialog is dismissed, a toast is shown, and a progress dialog is
		// shown again after showDownloadProgress.
		if (group_id != -1 && group_id != 0) {

			activity.loadScanList(null);

			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}

		} else {

			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}

			Toast.makeText(activity, activity.getResources().getString(R.string.progress_cancel_dialog_download_fail),
					Toast.LENGTH_SHORT).show();
			activity.showDownloadProgress();

			activity.progressDialog.show();

		}

	}
}
