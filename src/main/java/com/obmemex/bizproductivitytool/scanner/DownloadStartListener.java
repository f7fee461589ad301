/*
 * Dialog button handler that asks the activity to cancel the named group's download and replaces
 * its download dialog with a new progress dialog. That dialog stays open until
 * CancelDownloadReceiver dismisses it. If the cancel failed, CancelDownloadReceiver shows the
 * download dialog again.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;

class DownloadStartListener implements DialogInterface.OnClickListener {
	private String groupName;

	final ScanToCloudMainActivity activity;
	
    public DownloadStartListener(ScanToCloudMainActivity scantocloud, String groupName) {
		this.activity = scantocloud;
		this.groupName = groupName;
	}

	@Override
    public void onClick(DialogInterface dialog, int id) {
        // cancel the download, then wait in a progress dialog for the cancel result
        activity.cancelDownload(groupName);
        activity.downloadProgressDialog = new ProgressDialog(activity);
        activity.downloadProgressDialog.setMessage(activity
                .getResources().getString(
                        R.string.progress_cancel_dialog_downloading));
        activity.downloadProgressDialog.setIndeterminate(false);
        // Not cancelable, so the back key cannot close it before the cancel result arrives.
        activity.downloadProgressDialog.setCancelable(false);
        activity.downloadProgressDialog.show();
    }
}
