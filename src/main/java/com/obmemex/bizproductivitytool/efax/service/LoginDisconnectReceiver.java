/*
 * Broadcast receiver that reacts to the login-disconnected intent. It reads PREF_AUTOSTART from
 * the default preferences, false when unset, and when it is true asks the service singleton to
 * poll the server again.
 */
package com.obmemex.bizproductivitytool.efax.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obmemex.bizproductivitytool.util.Logger;

/**
 * Listens for the login-disconnected broadcast and polls the server again
 * when auto start is enabled.
 */
class LoginDisconnectReceiver extends BroadcastReceiver {
	
	final MobileOfficeService service;
	

	LoginDisconnectReceiver(MobileOfficeService service) {
		this.service = service;		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.obmemex.mobile.hktsmartline.intent.logindisconnected") == true) {
			Logger.logDebug("INTENT_ALERT_LOGIN_DISCONNECTED");
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(service);
			boolean lAutoStartFreeMobile = pref.getBoolean("PREF_AUTOSTART", false);
			if (lAutoStartFreeMobile == true) {
				// Polls through MobileOfficeService.getInstance(). The service field is used only
				// as the context for reading preferences.
				MobileOfficeService.getInstance().pollServer();
				
			}
		}
	}
}
