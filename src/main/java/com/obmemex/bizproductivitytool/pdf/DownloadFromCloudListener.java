/*
 * Click handler that starts a cloud download for one row item. It makes the item the activity's
 * selectedItem, clears the cancel flag, shows the download dialog and requests the download by the
 * item's id and title.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.util.Logger;

class DownloadFromCloudListener implements
		android.content.DialogInterface.OnClickListener {
	final PDFMainActivity activity;
	private final PhotoRowItem2 item;

	DownloadFromCloudListener(PDFMainActivity pdfmainactivity, PhotoRowItem2 photorowitem2) {
		super();
		activity = pdfmainactivity;
		item = photorowitem2;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		Logger.logWarningWithTag("pdf", "->download from cloud");
		// This must be set before downloadFromCloud, because DownloadResultReceiver reads
		// selectedItem to choose which file to open.
		activity.selectedItem = item;
		// With the flag cleared, a later -1 result shows the failure toast instead of being
		// treated as a user cancel.
		activity.cancelDownload = false;
		activity.createDownloadDialog();
		activity.downloadDialog.show();
		activity.downloadFromCloud(activity.selectedItem.getId(),
				activity.selectedItem.getTitle());
	}
}
