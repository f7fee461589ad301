/*
 * Dialog button handler that finishes the TopActivity it was built with; the dialog is not
 * dismissed first.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class TopExitListener implements DialogInterface.OnClickListener
{

	TopExitListener(TopActivity topActivity)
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
