package com.alrarex.dropbox.database;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.alrarex.dropbox.model.TransferUpdate;

public class NotificationHelper {
	private static NotificationHelper instance = null;
	private String title = "", subtitle = "";
	private TransferUpdate queue = null;
	private int currentId = -1, currentStep = 0;
	private int maxProgress = 100, updateCount = 0;
	private long lastUpdateTime = 0, elapsedTime = 0;
	private boolean enabled = true;

	private RemoteViews remoteViews = null;
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private PendingIntent pendingIntent = null;

	private NotificationHelper() {
	}

	/**
	 * Created lazily on first use, with no locking.
	 */
	public static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}

		return instance;
	}

	/**
	 * status is not used. Every call shows the notification and returns 0.
	 */
	public int notifyProgress(Context context, int status) {
		showNotification(context);

		return 0;
	}

	public void showNotification(Context context) {
		updateNotification(context, true);
	}

	/**
	 * canCancel has no effect, because the body is empty.
	 */
	public void updateNotification(Context context, boolean canCancel) {
	}
}
