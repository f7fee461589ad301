/*
 * Drop handler for the drag-sort list that moves the item at index i to index j by removing it
 * from the adapter and inserting it again.
 */
package com.obmemex.bizproductivitytool.pdf;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class ReorderListener implements com.mobeta.android.dslv.DragSortListView.DropListener {
	final PDFMainActivity activity;

	ReorderListener(PDFMainActivity pdfmainactivity) {
		activity = pdfmainactivity;
	}

	public void drop(int i, int j) {
		PhotoRowItem2 photorowitem2 = (PhotoRowItem2) activity.adapter.getItem(i);
		activity.adapter.notifyDataSetChanged();
		activity.adapter.remove(photorowitem2);
		// j applies to the shortened list. For example, dropping index 0 at 2 in [A,B,C] gives
		// [B,C] and then [B,C,A].
		activity.adapter.insert(photorowitem2, j);
	}
}
