package com.obmemex.bizproductivitytool.snap;

import com.mobeta.android.dslv.o;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class ItemDragListener implements o {

	final SnapMainActivity activity;
	
	ItemDragListener(SnapMainActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Moves the item at index from to index to by removing it and inserting it again.
	 */
	@Override
	public void a_(int from, int to) {
        PhotoRowItem2 item = activity.snapAdapter.getItem(from);
        activity.snapAdapter.notifyDataSetChanged();
        activity.snapAdapter.remove(item);
        activity.snapAdapter.insert(item, to);
	}
}
