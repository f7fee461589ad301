package com.obmemex.bizproductivitytool.efax;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;

/**
 * Cancels the download of fileName and shows a new progress dialog that cannot be cancelled. It
 * replaces the activity's reference, and the receivers dismiss it.
 */
class EFaxScanDownloadListener implements DialogInterface.OnClickListener {

	final EFaxScanMainActivity activity;
	private String fileName;

	public EFaxScanDownloadListener(EFaxScanMainActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {

		// cancel the download

		activity.cancelDownloadRequest(fileName);

		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.progress_cancel_dialog_downloading));
		activity.progressDialog.setIndeterminate(false);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();

	}
}
