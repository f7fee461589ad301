package com.obmemex.bizproductivitytool.efax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the fax-in badge broadcast ("...intent.updatenotibadge", sent by GCMIntentService) while
 * the mailbox is open, and hands it to NotificationBadgeRunnable on the UI thread.
 */
class BadgeReceiver extends BroadcastReceiver {
	final EFaxMainActivity activity;

	BadgeReceiver(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.runOnUiThread(new NotificationBadgeRunnable(this));
	}
}
