/*
 * Long-press handler that sets itemClickBlocked and opens the item menu for that position;
 * returning false leaves the event unconsumed, so a normal item click may follow.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	ItemLongClickListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	
	final ScanPreviewActivity activity;
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		activity.itemClickBlocked = true;
		activity.showItemMenu(position);
		return false;
	}
}
