/*
 * Dialog button handler that only dismisses its dialog; the TopActivity it holds is left
 * unchanged.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class TopDismissListener implements DialogInterface.OnClickListener
{

	TopDismissListener(TopActivity topActivity)
	{
		this.topActivity = topActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	final TopActivity topActivity;
}
