/*
 * Receives GCM push messages and turns fax events into system notifications. onMessage reads the
 * alert, badge and data1 extras and classifies the event by data1 or the alert text. For incoming
 * faxes it bumps a stored new-fax counter, sends a badge broadcast and notifies; sent and failed
 * faxes notify only while the stored eFax status is active. showNotification routes a tap through
 * HandleMessagingNotification or HandleGeneralNotification, moves the notification onto a channel
 * on Android 8 and later, and applies adjustForRingerMode before posting. Registration callbacks
 * hand the id to GcmServerUtil.
 */
package com.obmemex.bizproductivitytool.efax.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.util.Logger;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// Same sender id string that MobileOfficeService passes to GCMRegistrar.register.
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Fits sound and vibration of a built notification to the ringer mode: silent clears both,
	 * vibrate clears sound and adds default vibration, and normal adds default sound, plus default
	 * vibration only when the system says notifications should vibrate. Any other mode leaves the
	 * notification unchanged.
	 */
	public static void adjustForRingerMode(Context context, Notification note) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			// Do not play any sound or vibrate
			Logger.logDebug("CURRENT RINGER MODE: SILENT");
			note.sound = null;
			note.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// VIBRATE only, remove default sound, and keep the default vibrate
			Logger.logDebug("CURRENT RINGER MODE: VIBRATE");
			note.sound = null;
			note.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			note.defaults |= Notification.DEFAULT_SOUND;

			boolean vibrate = audioManager
					.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			if (vibrate) {
				Logger.logDebug("CURRENT RINGER MODE: NORMAL + VIBRATE "
						+ vibrate);
				note.defaults |= Notification.DEFAULT_VIBRATE;
			} else {
				Logger.logDebug("CURRENT RINGER MODE: NORMAL + VIBRATE "
						+ vibrate);
				note.vibrate = null;
			}

			break;
		}

	}

	/**
	 * Builds and posts one notification; the type picks the icon and the activity opened on tap,
	 * and the fromNoti extra tells that activity which kind of event it came from.
	 */
	private static void showNotification(Context context,
			NotificationType notiType, String message) {

		int iconResId = 0;
		long when;
		String app_name;
		Notification note;
		NotificationManager notificationManager;
		Intent pendingIntent = null;

		iconResId = R.drawable.ic_launcher;
		when = System.currentTimeMillis();
		app_name = context.getString(R.string.app_name);

		notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);

		switch (notiType) {
		case FAX_IN:
			pendingIntent = new Intent(context,
					HandleMessagingNotification.class);
			pendingIntent.putExtra("fromNoti", "FAXIN");
			break;
		case FAX_OUT_OK:
			pendingIntent = new Intent(context,
					HandleMessagingNotification.class);
			pendingIntent.putExtra("fromNoti", "FAXOK");
			break;
		case FAX_OUT_FAIL:
			pendingIntent = new Intent(context,
					HandleMessagingNotification.class);
			pendingIntent.putExtra("fromNoti", "FAXFAIL");
			break;
		case OTHERS:
			iconResId = android.R.drawable.ic_menu_info_details;
			pendingIntent = new Intent(context,
					HandleGeneralNotification.class);
			pendingIntent.putExtra("fromNoti", "OTHERS");
			break;
		default:
			iconResId = 0;
			break;
		}

		// Built with the legacy constructor and setLatestEventInfo; on Android 8 and later it is
		// rebuilt through a Builder below.
		note = new Notification(iconResId, message, when);

		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the handler activity instead of
		// stacking a new one.
		pendingIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 1 with FLAG_CANCEL_CURRENT means a new notification for the same handler
		// activity cancels the previous PendingIntent, so only the latest tap target stays live.
		note.setLatestEventInfo(context, app_name, message,
				PendingIntent.getActivity(context, 1, pendingIntent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// From Android 8 a notification shows only on a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel("efax", app_name,
					NotificationManager.IMPORTANCE_DEFAULT));
			// recoverBuilder turns the legacy note into a Builder so the channel id can be set,
			// and the rebuilt note replaces the original.
			note = Notification.Builder.recoverBuilder(context, note).setChannelId("efax").build();
		}
		// Runs after the channel rebuild so the sound, vibration and flag changes land on the note
		// that is actually posted.
		GCMIntentService.adjustForRingerMode(context, note);
		note.flags |= Notification.FLAG_SHOW_LIGHTS;
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is the current time cut to int, so each notification normally gets its own slot
		// instead of replacing the last one.
		notificationManager
				.notify((int) System.currentTimeMillis(), note);

	}

	/**
	 * Sends the badge-update action with no extras; for incoming faxes it follows the save of the
	 * new fax count.
	 */
	private void sendBadgeBroadcast() {
		Intent i = new Intent();
		i.setAction("com.obmemex.mobile.hktsmartline.intent.updatenotibadge");
		getApplicationContext().sendBroadcast(i);
	}

	@Override
	protected void onError(Context arg0, String arg1) {
		Logger.logDebug("GCMIntentService onError");

	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String data1String = null;

		String message = intent.getExtras().getString("alert");
		String badgeCounter = intent.getExtras().getString("badge");
		data1String = intent.getExtras().getString("data1");

		// Logs data1 through data10 for debugging; only data1 drives the routing below.
		for (int i = 1; i <= 10; i++) {
			String data = intent.getExtras().getString("data" + i);
			Logger.logDebug("GCMIntentService onMessage " + message
					+ " badge: " + badgeCounter + "data" + i + ": " + data);
		}

		Logger.logDebug("GCMIntentService onMessage " + message + " badge: "
				+ badgeCounter + " data1: " + data1String);

		PreferenceStore session = new PreferenceStore(this);

		session.getIsLogin();
		// the user is always treated as logged in
		String isLogin = "YES";
		boolean LOGIN_STATUS = false;

		if ("YES".equals(isLogin)) {
			LOGIN_STATUS = true;
		}

		if (!LOGIN_STATUS) {
			// user not login, ignore the message
			Logger
					.logDebug("Received Notification, but user is not login, ignore");
			return;
		}

		// Both extras are required because each branch tests data1 and falls back to the alert
		// text. Tests run in order FAXIN, VMIN, FAXOK, FAXFAIL on the uppercased data1, so "faxok"
		// matches FAXOK, and a VMIN value stops before the sent-fax checks.
		if (data1String != null && message != null) {
			// faxIn message
			if ((data1String.toUpperCase().contains("FAXIN"))
					|| (message.contains("get a fax message from"))) {

				// A stored value of C (any case) suppresses the count, broadcast and notification;
				// any other value lets them through and is then replaced with TRUE.
				String haveFaxNoti = session.getHaveFaxNoti();

				// Check if user is using this application
				if (!haveFaxNoti.equalsIgnoreCase("C")) {

					// Retrieve the shared preference holding the new fax count
					String faxConfigFilePath = "com.alrarex.cloudstorage";
					SharedPreferences faxConfigPref = getSharedPreferences(
							faxConfigFilePath, 0);

					// The counter lives in its own preferences file; a stored 2 becomes 3, and a
					// missing value starts at 0 so the first fax stores 1.
					int newFaxAmount = faxConfigPref.getInt("newFaxAmount", 0);
					newFaxAmount++;

					// commit writes synchronously, so the new count is saved before the badge
					// broadcast goes out.
					faxConfigPref.edit().putInt("newFaxAmount", newFaxAmount)
							.commit();

					session.setHaveFaxNoti("TRUE");

					sendBadgeBroadcast();

					showNotification(context, NotificationType.FAX_IN, message);

				}

			// vmIn messages raise no notification
			} else if (!data1String.toUpperCase().contains("VMIN")) {
				// Fax sent out successfully
				if (data1String.toUpperCase().contains("FAXOK")) {
					// Sent-fax notices appear only when the stored eFax status is exactly
					// "active"; otherwise the message is dropped without a log.
					if (session.getEfaxStatus().equals("active"))
						showNotification(context, NotificationType.FAX_OUT_OK,
								message);
					// Fax send out failed
				} else if (data1String.toUpperCase().contains("FAXFAIL")
						|| (message.contains("failed to arrive at the remote"))) {
					// A failed fax is recognised by FAXFAIL in data1 or the failure phrase in the
					// alert, with the same active-status gate.
					if (session.getEfaxStatus().equals("active"))
						showNotification(context, NotificationType.FAX_OUT_FAIL,
								message);

				}
			}

		} else {

			// data or message are null , ignore
			Logger
					.logDebug("GCMIntentService onMessage data or message is null");
		}

	}

	@Override
	protected boolean onRecoverableError(Context context, String arg1) {
		Logger.logDebug("GCMIntentService onRecoverableError " + arg1);
		// Defers to the base class, whose return value decides whether the error is retried.
		return super.onRecoverableError(context, arg1);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Logger.logDebug("GCMIntentService onRegistered " + regId);
		// Called by the GCM library once registration succeeds; the id is passed on to
		// GcmServerUtil.register.
		GcmServerUtil.register(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Logger.logDebug("GCMIntentService onUnregistered " + regId);
		// The server is told to drop the id only while GCMRegistrar still marks the device as
		// registered there; otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			Logger.logDebug("GCMIntentService onUnregistered " + regId);
			GcmServerUtil.unregister(context, regId);
		} else {
			Logger.logDebug("Ignoring unregister callback");
		}
	}

}
