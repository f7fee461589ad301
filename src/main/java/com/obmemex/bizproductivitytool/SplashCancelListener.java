/*
 * Dialog button handler that finishes its SplashScreenActivity without dismissing the dialog
 * first.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnClickListener
{

	SplashCancelListener(SplashScreenActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		splashActivity.finish();
	}

	final SplashScreenActivity splashActivity;

}
