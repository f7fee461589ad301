/*
 * Gives the drag-sort list its scroll speed. Up to a fraction of 0.8 the speed is ten times the
 * fraction, so 0.5 gives 5; above 0.8 it is faxAdapter's count divided by 0.001.
 */
package com.obmemex.bizproductivitytool.efax;

import com.mobeta.android.dslv.DragSortListView;

class DragSpeedInterpolator
	implements DragSortListView.DragScrollProfile
{
	final EFaxMainActivity mainActivity;

	DragSpeedInterpolator(EFaxMainActivity mainActivity1)
	{
		mainActivity = mainActivity1;
	}

	@Override
	public float getSpeed(float fraction, long time)
	{
		float f1 = 10F * fraction;
		if (fraction > 0.8F)
			f1 = mainActivity.faxAdapter.getCount() / 0.001F;
		return f1;
	}
}
