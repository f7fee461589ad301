/*
 * Confirm button handler that starts the cloud download of one PDF row. It clears isCancelled so
 * that EFaxPDFDownloadReceiver reports a later failure instead of ignoring it. It then shows a
 * progress dialog and requests the download using the stored row's id and title.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.util.Logger;

/**
 * Stores the chosen file in pdfItem before the download starts, because the download receiver
 * opens activity.selectedItem.
 */
class EFaxPDFDownloadConfirmListener implements DialogInterface.OnClickListener {

	final EFaxPDFMainActivity activity;
	private final PhotoRowItem2 file;

	EFaxPDFDownloadConfirmListener(EFaxPDFMainActivity activity,
			PhotoRowItem2 file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

		Logger.logWarningWithTag("pdf", "->download from cloud");

		activity.selectedItem = file;
		activity.isCancelled = false;

		activity.prepareProgressDialog();
		activity.progressDialog.show();
		
		activity.startCloudDownload(activity.selectedItem.getId(), activity.selectedItem.getTitle());
	}
}
