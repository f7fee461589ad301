/*
 * Receives the broadcast sent when a cloud download is cancelled. It first resets the shared
 * launch flag. It then either reloads the document list or shows a failure toast and brings the
 * download progress dialog back.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class CancelDownloadReceiver extends BroadcastReceiver {

	final PDFMainActivity activity;

	CancelDownloadReceiver(PDFMainActivity pdfmainactivity) {
		super();
		activity = pdfmainactivity;
	}

	public void onReceive(Context context, Intent intent) {
		Logger.logWarningWithTag("pdf", " **** cancel_download_receiver ***");
		// After a reset to 0, a later successful download in DownloadResultReceiver opens the PDF
		// instead of faxing it or opening it by path.
		PDFMainActivity.sFirstLaunchFlag = 0;
		long l = intent.getLongExtra(AppConstants.CLOUD_FILE_ID_RESPONSE_KEY, 0L);
		Logger.logDebugWithTag("pdf",
				(new StringBuilder()).append(" **** fileID=").append(l).append(
						"****").toString());
		// Only -1 takes the failure branch. A missing extra reads as 0 and reloads the list like
		// any other id.
		if (l != -1L) {
			activity.loadDocuments(null);
			if (activity.downloadDialog != null
					&& activity.downloadDialog.isShowing())
				activity.downloadDialog.dismiss();
		} else {
			if (activity.downloadDialog != null
					&& activity.downloadDialog.isShowing())
				activity.downloadDialog.dismiss();
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.progress_cancel_dialog_download_fail), 0)
					.show();
			// The dialog is rebuilt through the activity and then shown, so the progress display
			// returns after the toast.
			activity.createDownloadDialog();
			activity.downloadDialog.show();
		}
	}
}
