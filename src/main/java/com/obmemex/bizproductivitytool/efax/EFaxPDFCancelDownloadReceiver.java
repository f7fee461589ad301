/*
 * Handles the broadcast that answers a PDF download cancel request and closes the progress dialog
 * opened when the cancel button was pressed. Any file id other than -1 counts as a finished
 * cancel: the PDF list is reloaded and the dialog dismissed.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class EFaxPDFCancelDownloadReceiver extends BroadcastReceiver {

	final EFaxPDFMainActivity activity;

	EFaxPDFCancelDownloadReceiver(EFaxPDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logWarningWithTag("pdf", " **** cancel_download_receiver ***");

		// A missing extra reads as 0 and takes the success branch. The scan cancel receiver
		// instead treats 0 as failure.
		long file_id = intent.getLongExtra(AppConstants.KEY_FILE_ID, 0);

		Logger.logDebugWithTag("pdf", " **** fileID=" + file_id + "****");

		if (file_id != -1) {

			activity.loadPdfList(null);

			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}

		} else {

			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}

			Toast.makeText(activity, activity.getResources().getString(R.string.progress_cancel_dialog_download_fail),
					Toast.LENGTH_SHORT).show();
			
			// After the failure toast, prepareProgressDialog runs before show(), the same order
			// the download confirm listener uses.
			activity.prepareProgressDialog();
			
			activity.progressDialog.show();  
			
		}

	}
}
