/*
 * Sets the drag-sort list's scroll speed from the drag position: linear up to 0.8 and scaled by
 * item count above that.
 */
package com.obmemex.bizproductivitytool.snap;

import com.mobeta.android.dslv.DragSortListView.DragScrollProfile;

/**
 * Sets the speed of upwards/downwards drag-scrolling of a ListView.
 */
class DragScrollSpeedListener implements DragScrollProfile {

	final SnapMainActivity activity;
	
	DragScrollSpeedListener(SnapMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public float getSpeed(float position, long duration) {
		// For example, position 0.5 gives 5.0, while above 0.8 a list of 20 items gives 20000.
		if (position > 0.8f) {
			return activity.snapAdapter.getCount() / 0.001f;
		} else {
			return 10.0f * position;
		}
	}
}
