/*
 * Opens the options dialog for a long-pressed snap row, after first setting the activity's
 * backPressed flag to true.
 */
package com.obmemex.bizproductivitytool.snap;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final SnapMainActivity activity;
	
	ItemLongClickListener(SnapMainActivity activity){
		//The activity must be Snap activity.
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.backPressed = true;

		activity.showItemOptionsDialog(position);
		
		// Returning false reports the long press to the AdapterView as not consumed.
		return false;
	}
}
