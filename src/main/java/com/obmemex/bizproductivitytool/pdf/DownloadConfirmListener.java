/*
 * Confirm handler for stopping a cloud download. The constructor already records the file name in
 * activity.pendingDownloadName, even if the button is never pressed. A click passes the name to
 * cancelDownloadRequest and shows a progress dialog that the user cannot cancel.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;

class DownloadConfirmListener implements
		DialogInterface.OnClickListener {
	final PDFMainActivity activity;
	private String fileName;

	public DownloadConfirmListener(PDFMainActivity pdfmainactivity,
			String s) {
		super();
		activity = pdfmainactivity;
		fileName = s;
		activity.pendingDownloadName = s;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		activity.cancelDownloadRequest(fileName);
		// It is stored in activity.downloadDialog so that either download receiver can dismiss it
		// when the outcome arrives.
		activity.downloadDialog = new ProgressDialog(activity);
		activity.downloadDialog.setMessage(activity.getResources().getString(
				R.string.progress_cancel_dialog_downloading));
		activity.downloadDialog.setIndeterminate(false);
		activity.downloadDialog.setCancelable(false);
		activity.downloadDialog.show();
	}
}
