/*
 * Handles a choice in a scan row's options list: 0 removes the row through the activity's remove
 * listener, 1 makes a PDF and 2 makes a fax. Items in state 1 are downloaded first, and pageCount
 * tells DownloadGroupReceiver which action to run when the download finishes. Items in other
 * states are handled at once. The options dialog is cancelled after every choice.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class ScanItemMenuClickListener implements AdapterView.OnItemClickListener {
	private final PhotoRowItem2 item;
	private final int position;
    final ScanToCloudMainActivity activity;
	
	ScanItemMenuClickListener(ScanToCloudMainActivity scantocloud, PhotoRowItem2 item2, int i) {
		this.activity = scantocloud;
		item=item2;
		position=i;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int which, long id) {
		// Clears the flag that ScanItemLongClickListener set when it opened this menu.
		activity.skipItemClick = false;
		int state = item.getState();
		switch (which) {
		case 0: // Remove
			activity.removeListener.remove(position);
			break;
		case 1: // Create PDF
			if (state == 1) {
				activity.pageCount = 1;
				activity.downloadScanDocument(item);
			} else {
				activity.exportDocumentPdf(item);
			}
			break;
		case 2: // Create fax
			if (state == 1) {
				activity.pageCount = 2;
				activity.downloadScanDocument(item);
			} else {
				String namePDF = item.getTitle();
				long groupId = item.getId();
				activity.createFaxPdf(item, groupId, namePDF);
			}
			break;
		
		default:
			break;
		}
		
		activity.actionDialog.cancel();
	}
}
