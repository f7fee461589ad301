/*
 * Scroll speed profile for the drag-sort list. When f is above 0.8 the speed scales with the
 * adapter's item count. Otherwise it is 10 * f, so f of 0.5 gives 5.
 */
package com.obmemex.bizproductivitytool.pdf;

class DragSpeedController implements com.mobeta.android.dslv.DragSortListView.DragScrollProfile {
	final PDFMainActivity activity;

	DragSpeedController(PDFMainActivity pdfmainactivity) {
		activity = pdfmainactivity;
	}

	public float getSpeed(float f, long l) {
		if (f > 0.8F)
			return (float) activity.adapter.getCount() / 1E-003F;
		else
			return 10F * f;
	}
}
