package com.alrarex.bbiservice.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Base of the cloud tasks, in the manner of AsyncTask: onPreExecute runs on the calling thread,
 * doInBackground on the executor, then onPostExecute (or onCancelled once setCancelled(true) was
 * called) on the main thread. An exception from doInBackground is logged and the result is null.
 * onSuccess, onFailure and onComplete are hooks the subclasses call themselves.
 */
public abstract class BackgroundTask {
	protected Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	public BackgroundTask(Context context) {
		this.context = context;
	}

	protected abstract Object doInBackground(Object... params) throws Exception;

	protected void onPreExecute() {
	}

	/** By default hands the result to handleResult. */
	protected void onPostExecute(Object result) {
		handleResult(result);
	}

	protected void handleResult(Object result) {
	}

	protected void onSuccess(Object result) {
	}

	protected void onFailure(Object result) {
	}

	protected void onComplete(Object result) {
	}

	protected void onProgressUpdate(Object progress) {
	}

	protected void onCancelled(Object result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/** Runs the task after the tasks started before it, as AsyncTask.execute does. */
	public void start(Object... params) {
		executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
	}

	public void executeOnExecutor(Executor executor, final Object... params) {
		onPreExecute();
		executor.execute(new Runnable() {
			public void run() {
				Object result = null;
				try {
					result = doInBackground(params);
				} catch (Exception e) {
					Log.w("BackgroundTask", getClass().getName() + " failed", e);
				}
				final Object taskResult = result;
				mainHandler.post(new Runnable() {
					public void run() {
						if (cancelled) {
							onCancelled(taskResult);
						} else {
							onPostExecute(taskResult);
						}
					}
				});
			}
		});
	}
}
