/*
 * Applies a drag-sort drop to the snap list by moving the adapter item at index from to index to.
 */
package com.obmemex.bizproductivitytool.snap;

import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class ItemDragListener implements DropListener {

	final SnapMainActivity activity;
	
	ItemDragListener(SnapMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void drop(int from, int to) {
        PhotoRowItem2 item = (PhotoRowItem2) activity.snapAdapter.getItem(from);
        activity.snapAdapter.notifyDataSetChanged();
        // Removing first shifts later items down, so to indexes the shortened list; dropping row 1
        // at 3 in A,B,C,D,E gives A,C,D,B,E.
        activity.snapAdapter.remove(item);
        activity.snapAdapter.insert(item, to);
	}
}
