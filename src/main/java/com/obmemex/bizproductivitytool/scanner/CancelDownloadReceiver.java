/*
 * Handles the broadcast that reports whether a cloud download cancel request worked, and updates
 * the main scan activity's dialogs to match. A group id of -1 or 0 means the cancel failed: the
 * progress dialog is closed, a failure toast appears, and the download dialog is built and shown
 * again. Any other id means the cancel went through, so the download receiver is unregistered and
 * the progress dialog is closed.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

// Broadcast receiver when cancel download files from cloud
class CancelDownloadReceiver extends BroadcastReceiver {

	final ScanToCloudMainActivity activity;
	
	CancelDownloadReceiver(ScanToCloudMainActivity scantocloudmainactivity) {
		this.activity = scantocloudmainactivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logWarningWithTag("scan", " **** cancel_download_receiver ***");
		// Sets the post-download action back to 0 whatever the outcome; 0 is the case where
		// DownloadGroupReceiver opens the preview.
		activity.pageCount = 0;
		long pdfGroupId = intent.getLongExtra(AppConstants.KEY_UPLOAD_RESULT,
				0);
		String groupName = intent.getStringExtra(AppConstants.KEY_GROUP_NAME);
		Logger.logDebugWithTag("scan", " **** group_id=" + pdfGroupId
				+ "**** + groupName (" + groupName + ")");
		// An intent without KEY_UPLOAD_RESULT reads as 0, so it takes this failure branch.
		if ((pdfGroupId == -1) || (pdfGroupId == 0)) { // cancel failed
			if ((activity.downloadProgressDialog != null)
					&& activity.downloadProgressDialog.isShowing()) {
				activity.downloadProgressDialog.dismiss();
			}
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.progress_cancel_dialog_download_fail),
					Toast.LENGTH_SHORT).show();
			// Rebuilds the download dialog before showing it again, because the old one was
			// dismissed just above.
			activity.createDownloadDialog();
			activity.downloadProgressDialog.show();
		} else {
			// cancel download success
			activity.unregisterDownloadGroupReceiver(null);
			if ((activity.downloadProgressDialog != null)
					&& activity.downloadProgressDialog.isShowing()) {
				activity.downloadProgressDialog.dismiss();
			}
		}
	}
}
