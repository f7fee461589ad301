/*
 * Receives the result of an upload cancel request and, in both outcomes, closes the progress
 * dialog opened by CancelUploadConfirmListener if it is showing. A result of 0 or -1 counts as a
 * failure: it is logged and a toast appears. Any other value counts as success and unregisters the
 * activity's receiver.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

//Broadcast receiver when cancel upload files to cloud
class CancelUploadReceiver extends BroadcastReceiver {
	final ScanToCloudMainActivity activity;
	
	CancelUploadReceiver(ScanToCloudMainActivity scantocloudmainactivity) {
		this.activity = scantocloudmainactivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long uploadResult = intent.getLongExtra(AppConstants.KEY_UPLOAD_RESULT,
				0);
		// Example: an intent with no KEY_UPLOAD_RESULT extra reads as 0 and is treated as a failed
		// cancel.
		if (uploadResult == 0 || uploadResult == -1) {
			if ((activity.progressDialog != null)
					&& activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			Logger.logWarningWithTag("BizProductivityTools",
					"cancel upload failed!");
			Toast.makeText(
					context,
					activity.getResources().getString(
							R.string.progress_cancel_dialog_uploading),
					Toast.LENGTH_SHORT).show();
		} else {
			if ((activity.progressDialog != null)
					&& activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			Logger.logWarningWithTag("BizProductivityTools",
					"cancel upload success!");
			activity.unregisterDownloadGroupReceiver(null);

		}
	}
}
