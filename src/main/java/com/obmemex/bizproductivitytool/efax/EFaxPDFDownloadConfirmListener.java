package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.util.Logger;

/**
 * Stores the chosen file in pdfItem before the download starts, because the download receiver
 * opens activity.pdfItem.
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

		activity.pdfItem = file;
		// Cleared so that a failure of this new download is reported, not swallowed by an earlier
		// cancel.
		activity.ignoreNextResult = false;

		activity.resetDialog();
		activity.progressDialog.show();
		
		activity.downloadFromCloud(activity.pdfItem.getId(), activity.pdfItem.getTitle());
	}
}
