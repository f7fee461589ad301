/*
 * Handles a row swiped out of the scan list. The item is removed from the adapter right away, then
 * showDeleteConfirmDialog receives its id, title, the item, its position, and true when its state
 * is 1 or 2.
 */
package com.obmemex.bizproductivitytool.scanner;

import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class DragSortRemoveListener implements RemoveListener {

	final ScanToCloudMainActivity activity;
	
	DragSortRemoveListener(ScanToCloudMainActivity scantocloud) {
		this.activity = scantocloud;
		
	}
	@Override
	public void remove(int which) {
		PhotoRowItem2 item = (PhotoRowItem2) activity.scanAdapter
				.getItem(which);
		// Removed before the dialog opens, so the row is already gone while the user decides.
		activity.scanAdapter.remove(item);
		int state = item.getState();
		if (state == 2
				|| state == 1) {
			activity.showDeleteConfirmDialog(item.getId(),
					item.getTitle(), item, which, true);
		} else {
			activity.showDeleteConfirmDialog(item.getId(),
					item.getTitle(), item, which, false);
		}

	}
}
