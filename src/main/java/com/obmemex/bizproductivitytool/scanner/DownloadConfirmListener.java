/*
 * Starts a cloud download once the user confirms: the chosen item becomes the pending document and
 * a progress dialog is shown before the request is sent.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private final PhotoRowItem2 item;
    final ScanToCloudMainActivity activity;
	DownloadConfirmListener(ScanToCloudMainActivity scantocloud, PhotoRowItem2 item2) {
		this.activity = scantocloud;
		item=item2;
	
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 
		// DownloadGroupReceiver reads pendingScanDocument later to export or fax the document.
		activity.pendingScanDocument = item;
		// Cleared so that a later -1 result is reported as a failure rather than as a user cancel.
		activity.downloadCancelled = false;
		activity.createDownloadDialog();
		activity.downloadProgressDialog.show();
		activity.uploadScanDocument(activity.pendingScanDocument.getTitle());
		
	}
}
