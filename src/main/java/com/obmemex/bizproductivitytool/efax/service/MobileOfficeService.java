package com.obmemex.bizproductivitytool.efax.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.Timer;

/**
 * A started service that owns GCM registration, the connection-check timer and the logout
 * receiver.
 */
public class MobileOfficeService extends Service {

	public static int instanceCount = 0;

	/**
	 * Set in onCreate. getInstance returns null until the service has been created.
	 */
	static MobileOfficeService instance = null;

	Timer pollTimer = null;
	Timer unregisterTimer = null;

	AsyncTask registerTask;
	LoginDisconnectReceiver receiver = null;

	int counter = 0;
	PreferenceStore session = null;

	Handler mainHandler;

	public static MobileOfficeService getInstance() {
		return instance;
	}

	/**
	 * register GCM
	 * @param forceReRegister
	 */
	public void performGcmRegister(boolean forceReRegister) {
		Logger.logDebug(" gcmPerformRegister start ");

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		final String regId = GCMRegistrar.getRegistrationId(this);
		Logger.logDebug(" regId = " + regId);

		// Asks GCM for an id when none is stored or when a new one is forced. Otherwise it only
		// makes sure the app server knows the existing id.
		if (regId.equals("") || forceReRegister) {// case 1 register again
													// case 2 reregister
													// forcibly
			Logger
					.logDebug("regId is empty or forceReReg is true, sender id is = YOUR_GCM_SENDER_ID");

			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		} else {

			Logger.logDebug("Already registered in GCM, regId is " + regId);
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.
				Logger
						.logDebug("GCMRegistrar is registered on server, skip registration");
			} else {
				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy(),
				// hence the use of AsyncTask instead of a raw thread.

				registerTask = new RegisterTask(this,regId,this);
				registerTask.execute(new Void[] { null, null, null });

			}
		}

	}

	public void pollServer() {
		// not implement now
	}

	/**
	 * perform unregister from GCM
	 */
	public void performGcmUnregister() {
		Logger.logDebug(" gcmPerformUnRegister start ");

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		final String regId = GCMRegistrar.getRegistrationId(this);
		// Unregisters from the app server first, clears the local flag, and only then drops the
		// GCM registration.
		if (regId != null && !regId.equals("")) {

			if (GCMRegistrar.isRegisteredOnServer(this)) {
				GcmServerUtil.unregister(this, regId);
				GCMRegistrar.setRegisteredOnServer(this, false);
				GCMRegistrar.unregister(this);
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Null means the service cannot be bound and runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		receiver = new LoginDisconnectReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obmemex.mobile.hktsmartline.intent.logindisconnected");
		// Registered once here and unregistered in onDestroy. The two must stay paired.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		instance = this;
		session = new PreferenceStore(this);

		mainHandler = new Handler(Looper.getMainLooper());

		Logger.logDebug("MobileOfficeService onCreate");

		if (pollTimer == null) {
			pollTimer = new Timer();
			// first run after 5 seconds, then every minute
			pollTimer.schedule(new ConnectionCheckTask(this), 5000L, 60000L);
		}
	}

	@Override
	public void onDestroy() {
		Logger.logDebug("MobileOfficeService onDestroy");
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = null;
		}

		if (unregisterTimer != null) {
			unregisterTimer.cancel();
			unregisterTimer.purge();
			unregisterTimer = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Cancelling the task keeps server registration from running after the service is gone.
		if (registerTask != null) {
			registerTask.cancel(true);
		}

		try {
			// Exceptions are swallowed so that super.onDestroy still runs.
			GCMRegistrar.onDestroy(this);
		} catch (Exception ex) {

		}

		if (instance == this) {
			instance = null;
		}

		super.onDestroy();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.logDebug("MobileOfficeService onStart, startId = " + startId);
	}
}
