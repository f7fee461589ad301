/*
 * Button handler that opens UserGuideViewActivity on top of the TnCActivity, which stays in the
 * back stack, so back returns to it.
 */
package com.obmemex.bizproductivitytool;

import android.content.Intent;
import android.view.View;

class TnCGuideClickListener implements View.OnClickListener
{

	TnCGuideClickListener(TnCActivity tnCActivity)
	{
		this.tnCActivity = tnCActivity;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		intent.setClass(tnCActivity, UserGuideViewActivity.class);
		tnCActivity.startActivity(intent);
	}

	final TnCActivity tnCActivity;
}
