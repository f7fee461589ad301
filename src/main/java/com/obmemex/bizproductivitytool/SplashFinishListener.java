/*
 * Dialog button handler that finishes the SplashScreenActivity on click; the dialog is not
 * dismissed explicitly.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class SplashFinishListener implements DialogInterface.OnClickListener
{

	SplashFinishListener(SplashScreenActivity splashActivity)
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
