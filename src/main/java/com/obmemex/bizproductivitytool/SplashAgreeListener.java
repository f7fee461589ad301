/*
 * Handles a splash dialog button press. It records the current time as the roaming time, then
 * routes by SIM check either to account checking or to a not-supported dialog, and finally clears
 * the push-messaging registered-on-server flag.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

import com.google.android.gcm.GCMRegistrar;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

class SplashAgreeListener implements DialogInterface.OnClickListener
{

	SplashAgreeListener(SplashScreenActivity splashScreenActivity)
	{
		this.splashActivity = splashScreenActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// Stored as text in yyyy-MM-dd HH:mm:ss form, in the device's default time zone.
		String time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		PreferenceStore.saveRoamingTime(splashActivity, time);
		// The validator is stored on the activity before branching, so checkAccount and later
		// splash code can reach it.
		splashActivity.customerHelper = new ConnectionValidator(splashActivity.getApplicationContext());
		if (splashActivity.customerHelper.isSupportedSim())
		{
			Logger.logWarningWithTag("BizProductivityTools", " support customer");
			splashActivity.checkAccount();
		} else
		{
			splashActivity.showNotPccwSimDialog();
		}
		// This runs on both branches, after the next screen or dialog has been requested.
		GCMRegistrar.setRegisteredOnServer(splashActivity, false);
	}

	final SplashScreenActivity splashActivity;
}
