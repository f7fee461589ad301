/*
 * Long-press handler for the list that marks the item menu as open and shows it for the pressed
 * position.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements
		android.widget.AdapterView.OnItemLongClickListener {
	final PDFMainActivity activity;

	ItemLongClickListener(PDFMainActivity pdfmainactivity) {
		activity = pdfmainactivity;
	}

	public boolean onItemLongClick(AdapterView adapterview, View view, int i,
			long l) {
		activity.menuOpen = true;
		activity.showItemMenu(i);
		// Returning false reports the long press as not consumed, so the list's own handling of
		// the press goes on.
		return false;
	}
}
