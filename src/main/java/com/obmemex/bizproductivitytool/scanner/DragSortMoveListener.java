/*
 * Reorders the scan list when a dragged row is dropped: the item at from is removed and then
 * inserted at to. Example: [A,B,C] with from 0 and to 2 becomes [B,C,A].
 */
package com.obmemex.bizproductivitytool.scanner;

import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class DragSortMoveListener implements DropListener {

	final ScanToCloudMainActivity activity;
	
	DragSortMoveListener(ScanToCloudMainActivity scantocloud) {
		this.activity = scantocloud;
		
	}
	
	@Override
	public void drop(int from, int to) {
		PhotoRowItem2 item = (PhotoRowItem2) activity.scanAdapter
				.getItem(from);
		activity.scanAdapter.notifyDataSetChanged();
		activity.scanAdapter.remove(item);
		activity.scanAdapter.insert(item, to);

	}
}
