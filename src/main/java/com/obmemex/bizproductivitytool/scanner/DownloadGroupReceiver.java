/*
 * Handles the broadcast that carries a cloud download result and decides what happens next. It
 * closes the download dialog if it is showing. For a real group id it unregisters the receiver and
 * runs the follow-up chosen by activity.pageCount, which ScanItemMenuClickListener sets and
 * CancelDownloadReceiver resets. For -1 it either quietly clears a user cancel or shows a failure
 * toast.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

//Broadcast receiver for the result of downloading files from cloud
class DownloadGroupReceiver extends BroadcastReceiver {

	final ScanToCloudMainActivity activity;
	
	DownloadGroupReceiver(ScanToCloudMainActivity scantocloud) {
		this.activity = scantocloud;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long pdfGroupId = intent.getLongExtra(AppConstants.KEY_UPLOAD_RESULT,
				0);
		String groupName = intent.getStringExtra(AppConstants.KEY_GROUP_NAME);
		Logger.logDebugWithTag("scan", " **** group_id=" + pdfGroupId
				+ "**** + groupName (" + groupName + ")");
		if ((activity.downloadProgressDialog != null)
				&& activity.downloadProgressDialog.isShowing()) {
			activity.downloadProgressDialog.dismiss();
		}
		// Only -1 takes the failure path; 0, the default when the extra is missing, lands here as
		// a success.
		if (pdfGroupId != -1) { // real group id
			activity.unregisterDownloadGroupReceiver(null);
			// 0 copies the files with TempDataTask and opens the preview, 1 exports a PDF, and 2
			// builds a fax PDF; any other value does nothing.
			switch (activity.pageCount) {

			case 0: {
				 
				TempDataTask dataTask = new TempDataTask(activity);
				// The third argument "1" becomes TempDataTask's fileUserId, so the copy goes from
				// the activity's scanRootDir into its tempDir.
				dataTask.execute(new String[] {
						String.valueOf(pdfGroupId), groupName, "1" });
				break;
			}
			case 1:
				activity.exportDocumentPdf(activity.pendingScanDocument);
				
				break;
			case 2:
				activity.createFaxPdf( activity.pendingScanDocument,
						pdfGroupId, groupName);
				break;
			default:
				break;
			}
		} else {
			// failed download file
			if (activity.downloadCancelled) {
				// Reset so that the next -1 result is reported as a failure again.
				activity.downloadCancelled = false; // reset the flag
			} else { // fail
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.action_download_from_cloud_fail),
						Toast.LENGTH_SHORT).show();
				activity.unregisterDownloadGroupReceiver(null);
			}
		}
	}
}
