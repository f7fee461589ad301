/*
 * Handles removal of a row from the drag-sort snap list: the item leaves the adapter at once and a
 * delete dialog is shown for it.
 */
package com.obmemex.bizproductivitytool.snap;

import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class ItemRemoveListener implements RemoveListener {

	final SnapMainActivity activity;

	ItemRemoveListener(SnapMainActivity activity){
		this.activity = activity;
	}

	@Override
	public void remove(int which) {
        PhotoRowItem2 item = (PhotoRowItem2) activity.snapAdapter.getItem(which);
        activity.snapAdapter.remove(item);
      
        int state = item.getState();
        // States 1 and 2 pass true as the last argument of showDeleteDialog and every other state
        // passes false; the item and its position are passed as well.
        if( 2==state
                || 1== state){
          activity.showDeleteDialog( item.getId(), item.getTitle(), item, which,true);
        }else {
          activity.showDeleteDialog( item.getId(), item.getTitle(), item, which,false);
        }
	}
}
