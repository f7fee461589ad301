/*
 * Drag-scroll speed profile for the page list that flags the scan as edited on each call; at or
 * below input 0.8 the speed is input × 10, so 0.5 gives 5.
 */
package com.obmemex.bizproductivitytool.scanner;

import com.mobeta.android.dslv.DragSortListView;

class DragInterpolator implements DragSortListView.DragScrollProfile {

	DragInterpolator(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	
	final ScanPreviewActivity activity;
	@Override
	public float getSpeed(float input, long duration) {
		activity.editScan = 1;
		float ret = 0;
		if (input > 0.8f) {
			// Above 0.8 the speed is the page count divided by 0.001, so 4 pages give 4000.
			ret = activity.adapter.getCount() / 0.001f;

		} else {
			ret = input * 10;

		}
		return ret;
	}
}
