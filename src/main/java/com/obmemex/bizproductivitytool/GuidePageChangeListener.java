/*
 * Keeps the page-indicator dots of a UserGuideViewActivity in step with its ViewPager; only page
 * selection is handled, and scroll callbacks are ignored.
 */
package com.obmemex.bizproductivitytool;

import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener
{

	// Marks the dot of the given page and greys out all others.
	public void onPageSelected(int position)
	{
		// dotViews needs an entry for every page index, otherwise position runs past the end of
		// the array.
		for (int i = 0; i < guideActivity.dotViews.length; i++)
		{
			guideActivity.dotViews[position].setBackgroundResource(R.drawable.black_dot);
			if (position != i)
			{
				guideActivity.dotViews[i].setBackgroundResource(R.drawable.gray_dot);
			}
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onPageScrollStateChanged(int state)
	{
	}

	GuidePageChangeListener(UserGuideViewActivity guideActivity)
	{
		this.guideActivity = guideActivity;
	}

	final UserGuideViewActivity guideActivity;
}
