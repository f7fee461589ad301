/*
 * Runs the fax notification refresh through the BadgeReceiver's activity field. When the stored
 * setting is "TRUE", it starts a refresh, stores "FALSE" so a later run does nothing, and cancels
 * all of the app's notifications. Since equals is called on the stored value, a null setting
 * throws.
 */
package com.obmemex.bizproductivitytool.efax;

import android.app.NotificationManager;
import android.content.Context;

import com.obmemex.bizproductivitytool.util.Logger;

class NotificationBadgeRunnable implements Runnable {

	final BadgeReceiver activity;

	NotificationBadgeRunnable(BadgeReceiver activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger.logDebug("MessagingOptionActivity receive update noti badge intent");
		if(activity.activity.userSettings.getHaveFaxNoti().equals("TRUE"))
		{
			activity.activity.startRefresh();
			activity.activity.userSettings.setHaveFaxNoti("FALSE");	
			NotificationManager mNotificationManager = 
				    (NotificationManager) activity.activity.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		}
	}

}
