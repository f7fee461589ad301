/*
 * Dialog button handler that opens the fax screen: it asks TopActivity to show its progress
 * dialog, then starts EFaxMainActivity.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;
import android.content.Intent;

import com.obmemex.bizproductivitytool.efax.EFaxMainActivity;
import com.obmemex.bizproductivitytool.util.Logger;

class TopFaxClickListener implements DialogInterface.OnClickListener
{

	TopFaxClickListener(TopActivity topActivity)
	{
		this.topActivity = topActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Logger.logWarningWithTag("fax", "->view fax");
		TopActivity.dispatchProgressDialog(topActivity, true, 5);
		Intent intent = new Intent(topActivity, EFaxMainActivity.class);
		// 0x4000000 is FLAG_ACTIVITY_CLEAR_TOP: if an EFaxMainActivity is already in the task, it
		// is brought forward and the activities above it are closed.
		intent.addFlags(0x4000000);
		topActivity.startActivity(intent);
	}

	final TopActivity topActivity;
}
