/*
 * Dialog button handler that calls finish on its TopActivity and does nothing else.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class TopFinishListener implements DialogInterface.OnClickListener
{

	TopFinishListener(TopActivity topActivity)
	{
		this.topActivity = topActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		topActivity.finish();
	}

	final TopActivity topActivity;
}
