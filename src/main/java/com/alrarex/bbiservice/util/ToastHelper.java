package com.alrarex.bbiservice.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts through one shared Toast in currentToast, which is reused after its first creation.
 * showToast works on the caller's thread. showToastAsync starts a thread whose ToastPoster posts a
 * ToastShower to mainHandler, so the toast is shown on the main looper.
 */
public class ToastHelper {
	public static Toast currentToast = null;
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only ToastShower locks on this; showToast touches currentToast without it.
	 */
	static Object toastLock = new Object();

	public static void showToastRes(Context context, int messageId) {
		String message = context.getString(messageId);
		showToast(context, message, Toast.LENGTH_LONG);
	}

	public static void showToast(final Context context, final CharSequence text,
			final int duration) {
		// A toast that already exists gets the new text and duration; the context from the first
		// call stays with it.
		if (currentToast != null) {
			currentToast.setText(text);
			currentToast.setDuration(duration);
		} else {
			currentToast = Toast.makeText(context, text, duration);
		}
		currentToast.show();
	}

	public static void showShortToast(Context context, String message) {
		showToastAsync(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToastAsync(final Context context,
			final String message, final int duration) {
		new Thread(new ToastPoster(message, duration, context)).start();
	}

}
