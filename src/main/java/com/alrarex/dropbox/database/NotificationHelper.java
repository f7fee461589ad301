/*
 * Keeps one shared progress notification for Dropbox downloads. showNotification saves the
 * application context, registers the helper as TransferDatabase's listener and draws the
 * notification. Each onTransferUpdated or onTransferFinished callback then redraws it with that
 * saved context. updateNotification counts type-2 records in state 0 or 2, and maxProgress and
 * currentStep carry the batch totals between calls until that count reaches zero.
 */
package com.alrarex.dropbox.database;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.alrarex.dropbox.model.TransferRecord;
import com.alrarex.dropbox.model.TransferUpdate;

public class NotificationHelper implements TransferListener {
	private static NotificationHelper instance = null;
	private String title = "", subtitle = "";
	private TransferUpdate queue = null;
	/**
	 * currentId is the id given to both notify and cancel, so each redraw replaces the same
	 * notification.
	 */
	private int currentId = -1, currentStep = 0;
	private int maxProgress = 100, updateCount = 0;
	private long lastUpdateTime = 0, elapsedTime = 0;
	private boolean enabled = true;

	private RemoteViews remoteViews = null;
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private PendingIntent pendingIntent = null;
	private Context context = null;

	private NotificationHelper() {
	}

	public static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}

		return instance;
	}

	/**
	 * The status argument is not read, and the return value is always 0.
	 */
	public int notifyProgress(Context context, int status) {
		showNotification(context);

		return 0;
	}

	/**
	 * Also becomes the transfer database's listener, so that every status change of a transfer
	 * refreshes the notification.
	 */
	public void showNotification(Context context) {
		this.context = context.getApplicationContext();
		TransferDatabase.getInstance(context).listener = this;
		updateNotification(context, true);
	}

	/**
	 * Shows the downloads' progress: files done out of those queued since the notification
	 * appeared. It is removed once no download is waiting or loading. canCancel lets the user
	 * dismiss it.
	 */
	public void updateNotification(Context context, boolean canCancel) {
		if (!enabled) return;
		int remaining = 0;
		for (Object record : TransferDatabase.getInstance(context).getFilesByTransferType(2)) {
			int state = ((TransferRecord) record).status;
			if (state == 0 || state == 2) remaining++;
		}
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Resetting notification and currentStep makes the next queued download start a new count.
		if (remaining == 0) {
			notificationManager.cancel(currentId);
			notification = null;
			currentStep = 0;
			return;
		}
		// Example: 5 waiting on the first draw gives maxProgress 5 and step 0. Later, 3 waiting
		// gives max(5, 0+3)=5 and step 2. If 2 more are then queued, 5 waiting gives max(5, 2+5)=7
		// and step 2.
		if (notification == null) maxProgress = remaining;
		maxProgress = Math.max(maxProgress, currentStep + remaining);
		currentStep = maxProgress - remaining;
		title = "Dropbox";
		subtitle = currentStep + " of " + maxProgress + " files downloaded";
		Notification.Builder builder;
		// On Android 8.0 (API 26) and later, the channel is created before the builder refers to
		// it by its id.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel("dropbox", title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "dropbox");
		} else {
			builder = new Notification.Builder(context);
		}
		notification = builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title)
				.setContentText(subtitle).setProgress(maxProgress, currentStep, false)
				.setOngoing(!canCancel).setOnlyAlertOnce(true).build();
		notificationManager.notify(currentId, notification);
	}

	/**
	 * Uses the context stored by showNotification, so that method must have run first.
	 */
	public void onTransferUpdated(long id) {
		updateNotification(context, true);
	}

	public void onTransferFinished(long id) {
		updateNotification(context, true);
	}
}
