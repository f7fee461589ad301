/*
 * Swipe handler that takes the row out of the adapter at once and asks the activity to confirm
 * deletion. It passes true for cloud removal when the item's state is 1 or 2, and false otherwise.
 */
package com.obmemex.bizproductivitytool.pdf;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class SwipeRemoveListener implements com.mobeta.android.dslv.DragSortListView.RemoveListener {
	final PDFMainActivity activity;

	SwipeRemoveListener(PDFMainActivity pdfmainactivity) {
		activity = pdfmainactivity;
	}

	public void remove(int i) {
		PhotoRowItem2 photorowitem2 = (PhotoRowItem2) activity.adapter.getItem(i);
		// The row leaves the list before the user answers, and its old index i is passed to
		// showDeleteDialog with it.
		activity.adapter.remove(photorowitem2);
		int j = photorowitem2.getState();
		if (j == 2 || j == 1)
			activity.showDeleteDialog(photorowitem2.getId(), photorowitem2
					.getTitle(), photorowitem2, i, photorowitem2.getPath(),
					true);
		else
			activity.showDeleteDialog(photorowitem2.getId(), photorowitem2
					.getTitle(), photorowitem2, i, photorowitem2.getPath(),
					false);
	}
}
