package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

/**
 * Dialog button that puts a removed scan row back at the index it had before removal.
 */
class ScanItemInsertClickListener implements DialogInterface.OnClickListener {
	private final PhotoRowItem2 item;
	private final int position;
    final ScanToCloudMainActivity activity;
	ScanItemInsertClickListener(ScanToCloudMainActivity scantocloud, PhotoRowItem2 rowItem, int i) {
		this.activity = scantocloud;
		item=rowItem;
		position=i;
	
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the dialog
		dialog.dismiss();
		// put the item back if it is no longer in the list
		if (activity.scanAdapter.getPosition(item) < 0) {
			activity.scanAdapter.insert(item, position);
		}
		
	}
}
