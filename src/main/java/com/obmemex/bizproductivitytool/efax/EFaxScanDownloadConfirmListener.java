/*
 * Confirm button handler for downloading one scan row. It stores the row as selectedScan, which
 * EFaxScanDownloadReceiver later passes to buildAndMergePdf. It then clears downloadCancelled,
 * shows progress and requests the download by the row's title.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class EFaxScanDownloadConfirmListener implements
		DialogInterface.OnClickListener {

	final EFaxScanMainActivity activity;
	private final PhotoRowItem2 file;

	EFaxScanDownloadConfirmListener(EFaxScanMainActivity activity,
			PhotoRowItem2 file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

		activity.selectedScan = file;

		activity.downloadCancelled = false;

		activity.showDownloadProgress();

		activity.progressDialog.show();

		activity.startDownloadRequest(activity.selectedScan.getTitle());
	}
}
