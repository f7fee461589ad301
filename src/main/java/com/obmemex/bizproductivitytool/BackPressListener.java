/*
 * Dialog button listener that hands the click to its TopActivity's onBackPressed, so the button
 * acts like the back key.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class BackPressListener implements DialogInterface.OnClickListener
{
	BackPressListener(TopActivity topActivity)
	{
		this.topActivity = topActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		topActivity.onBackPressed();
	}

	final TopActivity topActivity;
}
