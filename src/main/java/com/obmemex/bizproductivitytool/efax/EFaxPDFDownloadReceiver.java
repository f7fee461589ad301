/*
 * Receives the result of a PDF cloud download and always dismisses the progress dialog first. On
 * success it opens the editor for activity.selectedItem with the file name from the intent.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class EFaxPDFDownloadReceiver extends BroadcastReceiver {

	final EFaxPDFMainActivity activity;

	EFaxPDFDownloadReceiver(EFaxPDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A missing extra reads as 0 and counts as success; only -1 means the download did not
		// finish.
		long file_id = intent.getLongExtra(AppConstants.KEY_FILE_ID, 0);

		String file_name = intent
				.getStringExtra(AppConstants.KEY_FILE_NAME);

		Logger.logDebugWithTag("pdf", " **** file_id=" + file_id);

		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}

		if (file_id != -1) {

			activity.openEditor(activity.selectedItem, file_name);
			
		} else {
			
		// A -1 after a user cancel is expected, so the flag is only reset and nothing is shown.
		// Otherwise the failure is toasted and the PDF list reloaded.
		if (activity.isCancelled) {
			
				activity.isCancelled = false;
			  
			} else {
				
				Toast.makeText(activity,
						activity.getResources().getString(R.string.action_download_from_cloud_fail),
						Toast.LENGTH_SHORT).show();
				activity.loadPdfList(null);
				
			}
		}

	}
}
