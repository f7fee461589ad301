package com.obmemex.bizproductivitytool.efax;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;

class EFaxPDFProgressListener implements DialogInterface.OnClickListener {

	final EFaxPDFMainActivity activity;
	private String pdfName;

	/**
	 * fileName is set when the listener is built, before any click, so it changes even if the
	 * dialog is never confirmed.
	 */
	public EFaxPDFProgressListener(EFaxPDFMainActivity activity,
			String pdfName) {
		this.activity = activity;
		this.pdfName = pdfName;
		activity.fileName = pdfName;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {

		// cancel the download
		activity.cancelDownload(pdfName);

		// The new dialog replaces the activity's reference and cannot be cancelled with back. The
		// download receivers dismiss it when the download ends.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage(activity.getResources().getString(
				R.string.progress_cancel_dialog_downloading));
		activity.progressDialog.setIndeterminate(false);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();

	}
}
