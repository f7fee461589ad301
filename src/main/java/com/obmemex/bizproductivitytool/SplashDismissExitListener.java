/*
 * Dialog button handler that dismisses its dialog before finishing the SplashScreenActivity, so
 * the dialog is not left showing over a closing window.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class SplashDismissExitListener implements DialogInterface.OnClickListener
{

	SplashDismissExitListener(SplashScreenActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		splashActivity.finish();
	}

	final SplashScreenActivity splashActivity;

}
