/*
 * Drag-scroll speed: at or below 0.8 it is 10 times w, e.g. 5 at w = 0.5; above that it is item
 * count / 0.001, so 20 items give 20000.
 */
package com.obmemex.bizproductivitytool.scanner;

import com.mobeta.android.dslv.DragSortListView.DragScrollProfile;

class DragSortSpeedController implements DragScrollProfile {

	final ScanToCloudMainActivity activity;
	
	DragSortSpeedController(ScanToCloudMainActivity scantocloud) {
		this.activity = scantocloud;
		
	}
	@Override
	public float getSpeed(float w, long t) {
		if (w > 0.8f) {
			return (activity.scanAdapter.getCount() / 0.001f);
		} else {
			return 10.0f * w;
		}
	}
}
