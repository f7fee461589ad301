/*
 * Serves the prebuilt views in a UserGuideViewActivity's pageViews list to a ViewPager.
 * instantiateItem adds the page view to the pager and returns that same view as the page key,
 * which is why isViewFromObject can compare by identity; destroyItem removes the view again.
 * Nothing is saved or restored across state changes.
 */
package com.obmemex.bizproductivitytool;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class GuidePagerAdapter extends PagerAdapter
{

	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView((View) guideActivity.pageViews.get(position));
	}

	public void finishUpdate(View view)
	{
	}

	public int getCount()
	{
		return guideActivity.pageViews.size();
	}

	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}

	public Object instantiateItem(View container, int position)
	{
		((ViewPager) container).addView((View) guideActivity.pageViews.get(position));
		return guideActivity.pageViews.get(position);
	}

	public boolean isViewFromObject(View view, Object obj)
	{
		return view == obj;
	}

	public void restoreState(Parcelable parcelable, ClassLoader classloader)
	{
	}

	public Parcelable saveState()
	{
		return null;
	}

	public void startUpdate(View view)
	{
	}

	GuidePagerAdapter(UserGuideViewActivity guideActivity)
	{
		super();
		this.guideActivity = guideActivity;
	}

	final UserGuideViewActivity guideActivity;
}
