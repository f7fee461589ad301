package com.alrarex.bbiservice.util;

import android.content.Context;

/**
 * Runs on a new thread and only posts a ToastShower with the message, duration and context to
 * ToastHelper's main-thread handler.
 */
class ToastPoster implements Runnable {
	private final String message;
	private final int duration;
	private final Context context;

	ToastPoster(String message, int duration, Context context) {
		this.message = message;
		this.duration = duration;
		this.context = context;
	}

	@Override
	public void run() {
		ToastHelper.mainHandler.post(new ToastShower(this, message, duration, context));
	}

}
