package com.obmemex.bizproductivitytool.efax.service;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Implementation of GCMBroadcastReceiver that hard-codes the intent service to
 * be used to handle GCM events, {@link GCMIntentService}.
 */
public class GCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Must match GCMIntentService's full class name. A rename that leaves this string
		// unchanged stops GCM events from reaching the service.
		return "com.obmemex.bizproductivitytool.efax.service.GCMIntentService";
		
	}

}
