/*
 * Click handler that sets the main activity's guideLayout visibility to 8, then records the first
 * click through markFirstClickDone.
 */
package com.obmemex.bizproductivitytool.efax;

import android.view.View;

class HideBannerClickListener
	implements View.OnClickListener
{
	final EFaxMainActivity mainActivity;

	HideBannerClickListener(EFaxMainActivity mainActivity1)
	{
		mainActivity = mainActivity1;
	}

	@Override
	public void onClick(View view)
	{
		mainActivity.guideLayout.setVisibility(8);
		mainActivity.markFirstClickDone();
	}
}
