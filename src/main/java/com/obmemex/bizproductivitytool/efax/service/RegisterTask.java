/*
 * Runs GcmServerUtil.register for one token off the main thread and stores the result with
 * GCMRegistrar.
 */
package com.obmemex.bizproductivitytool.efax.service;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.obmemex.bizproductivitytool.util.Logger;

/**
 * Registers the GCM token with the server in the background.
 */
class RegisterTask extends AsyncTask<Void, Void, Void> {

	final MobileOfficeService service;

	private final Context context;

	// GCM token
	private final String regId;

	RegisterTask(MobileOfficeService service, String token, Context context) {

		this.service = service;
		this.regId = token;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Logger.logDebug(" regId = " + regId);
		boolean registered = GcmServerUtil.register(context, regId);

		Logger.logDebug(" registered = " + registered);
		GCMRegistrar.setRegisteredOnServer(context, registered);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the main thread after the background work ends and clears the service's
		// reference to this task.
		service.registerTask = null;
	}

}
