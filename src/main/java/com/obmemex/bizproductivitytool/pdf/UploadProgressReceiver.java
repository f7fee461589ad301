/*
 * Receives upload progress results for the main screen. A non-zero file id dismisses the progress
 * dialog and reloads the list, while 0 dismisses it and shows a toast instead.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class UploadProgressReceiver extends BroadcastReceiver {
	final PDFMainActivity activity;

	UploadProgressReceiver(PDFMainActivity pdfmainactivity) {
		super();
		activity = pdfmainactivity;
	}

	public void onReceive(Context context, Intent intent) {
		long l = intent.getLongExtra(AppConstants.CLOUD_FILE_ID_RESPONSE_KEY, 0L);
		// Here -1 is non-zero and takes the success branch. Only 0, which is also what a missing
		// extra gives, counts as failure.
		if (l != 0L) {
			Logger.logDebugWithTag("BizProductivityTools", (new StringBuilder()).append("received: ").append(l).append(", update success").toString());
			// CancelUploadListener sets this dialog. The null check covers a result that arrives
			// when no dialog was created.
			if (activity.progressDialog != null && activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();
			activity.loadDocuments(null);
		} else {
			if (activity.progressDialog != null && activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();
			Toast.makeText(context, activity.getResources().getString(R.string.progress_cancel_dialog_uploading), 0).show();
		}
	}
}
