/*
 * Receives the outcome of a cloud download and always dismisses the download dialog first. On
 * success it reloads the list and then acts on the shared sFirstLaunchFlag: it opens the PDF,
 * sends it to fax, or opens the file by path. On failure it shows a toast, unless the failure came
 * from a user cancel.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

class DownloadResultReceiver extends BroadcastReceiver {
	final PDFMainActivity activity;

	DownloadResultReceiver(PDFMainActivity pdfmainactivity) {
		super();
		activity = pdfmainactivity;
	}

	public void onReceive(Context context, Intent intent) {
		// Only -1 counts as failure. A missing extra reads as 0 and still takes the success
		// branch.
		long l = intent.getLongExtra(AppConstants.CLOUD_FILE_ID_RESPONSE_KEY, 0L);
		String s = intent.getStringExtra(AppConstants.KEY_FILE_NAME);
		Logger.logDebugWithTag("pdf", (new StringBuilder()).append(" **** file_id=").append(l).toString());
		if (activity.downloadDialog != null && activity.downloadDialog.isShowing())
			activity.downloadDialog.dismiss();
		if (l != -1L) {
			activity.loadDocuments(null);
			// ItemActionClickListener sets 1 (open) and 2 (fax), and CancelDownloadReceiver resets
			// to 0. Any other value only reloads the list.
			switch (PDFMainActivity.sFirstLaunchFlag) {
			case 0:
				// selectedItem takes priority. Without it, the file name and id carried by the
				// broadcast are used.
				if (activity.selectedItem != null)
					activity.openPDFFile(activity.selectedItem.getTitle(), activity.selectedItem.getId());
				else
					activity.openPDFFile(s, l);
				break;

			case 2:
				activity.sendToEFax(activity.selectedItem, s);
				break;

			case 1:
				String s1;
				if (activity.selectedItem != null)
					s1 = activity.selectedItem.getTitle();
				else
					s1 = s;
				// Example: name "a.pdf" gives buildTypePath(222) followed by "a.pdf". The default
				// path is never tried in this case.
				String s2 = (new StringBuilder()).append(StorageUtil.buildTypePath(222)).append(s1).toString();
				activity.openFile(s2);
				break;
			}
		} else {
			// A cancelled download also arrives as -1. The flag is cleared once it is used, so the
			// next real failure shows the toast.
			if (activity.cancelDownload) {
				activity.cancelDownload = false;
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.action_download_from_cloud_fail), 0).show();
				activity.loadDocuments(null);
			}
		}
	}
}
