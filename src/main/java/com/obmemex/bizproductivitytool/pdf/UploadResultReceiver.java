/*
 * Reports the outcome of a cloud upload with a success or failure toast, then reloads the full
 * document list.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class UploadResultReceiver extends BroadcastReceiver {
	final PDFMainActivity activity;

	UploadResultReceiver(PDFMainActivity pdfmainactivity) {
		super();
		activity = pdfmainactivity;
	}

	public void onReceive(Context context, Intent intent) {
		// A failed upload is sent as -1, and a missing id reads as 0; both count as failed.
		long l = intent.getLongExtra(AppConstants.CLOUD_FILE_ID_RESPONSE_KEY, 0L);
		// Example: id 42 shows the success toast.
		if (l > 0L) {
			Logger.logWarningWithTag("BizProductivityTools", (new StringBuilder())
					.append("received: ").append(l).append(", update success").toString());
			Toast.makeText(context, activity.getResources().getString(R.string.action_upload_from_cloud_success), 0).show();
		} else {
			Logger.logWarningWithTag("BizProductivityTools", "upload failed!");
			Toast.makeText(context, activity.getResources().getString(R.string.action_upload_from_cloud_fail), 0).show();
		}
		// The list is reloaded after either outcome, so it reflects the item's current state.
		activity.loadDocuments(null);
	}
}
