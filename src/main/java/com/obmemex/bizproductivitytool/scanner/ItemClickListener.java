/*
 * Handles a choice in the long-press menu of one page: option 0 removes the page through the
 * activity's remove listener, which brings up its delete prompt, and option 1 shares that page's
 * image.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.ScanItem;
import com.obmemex.bizproductivitytool.util.ShareUtils;

class ItemClickListener implements AdapterView.OnItemClickListener {

	private final ScanItem item;
	final ScanPreviewActivity activity;
	private final int position;
	ItemClickListener(ScanPreviewActivity activity, int position, ScanItem item) {
		this.activity = activity;
		this.position = position;
		this.item = item;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int which,
			long id) {
		activity.itemClickBlocked = false;
		switch (which) {
		
		case 0:
			activity.removeListener.remove(position);
			break;
		case 1:
			ShareUtils.shareImage(item.getImagePath(), activity);
			break;
		}
		// The menu is cancelled after any choice, including indexes other than 0 and 1.
		activity.itemDialog.cancel();
	}
}
