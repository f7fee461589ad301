/*
 * On a long press of a scan row, sets skipItemClick and opens the options dialog for that
 * position.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;
import android.widget.AdapterView;

class ScanItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final ScanToCloudMainActivity activity;
	
	ScanItemLongClickListener(ScanToCloudMainActivity scantocloud) {
		this.activity = scantocloud;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		activity.skipItemClick = true;
		activity.showItemOptionsDialog(position);
		// Returning false leaves the long press unconsumed, so the list may still deliver a normal
		// click afterwards.
		return false;
	}
}
