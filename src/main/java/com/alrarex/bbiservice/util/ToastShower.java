package com.alrarex.bbiservice.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Runs on the main looper and shows the message through the shared currentToast while holding
 * toastLock. The first call creates the toast; each later call reuses it.
 */
class ToastShower implements Runnable {
	final ToastPoster poster;
	private final String message;
	private final int duration;
	private final Context context;

	ToastShower(ToastPoster poster, String message, int duration,
			Context context) {
		this.poster = poster;
		this.message = message;
		this.duration = duration;
		this.context = context;
	}

	@Override
	public void run() {
		synchronized (ToastHelper.toastLock) {
			if (ToastHelper.currentToast != null) {
				// The visible toast is cancelled before its text and duration change, so show()
				// starts it anew.
				ToastHelper.currentToast.cancel();
				ToastHelper.currentToast.setText(message);
				ToastHelper.currentToast.setDuration(duration);
			} else {
				ToastHelper.currentToast = Toast.makeText(context, message, duration);
			}
			ToastHelper.currentToast.show();
		}

	}

}
