/*
 * Timeout thread that wakes every interval milliseconds and adds interval to elapsed under the
 * object's lock. Once elapsed exceeds timeoutMillis, it disconnects the connection if one is set,
 * broadcasts an upload error and ends. resetElapsed restarts the count, and pause ends the loop at
 * the next tick.
 */
package com.alrarex.bbiservice.util;

import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;

public class ConnectionWatchdog extends Thread {
	protected int interval;
	public HttpURLConnection connection;
	private int timeoutMillis;
	private boolean paused;
	private int elapsed;
	protected Context context; 

	/**
	 * Callers reset this while progress is made, so the timeout counts only idle time since the
	 * last reset.
	 */
	public synchronized void resetElapsed() {
		this.elapsed = 0;
	}

	public ConnectionWatchdog(int timeoutMillis,Context context) {
		// starts unpaused; a pause() before run begins still stops the watchdog.
		this.paused = false;
		this.interval = 100;
		this.timeoutMillis = timeoutMillis;
		this.elapsed = 0;
		this.context = context;
	}

	public synchronized void pause() {
		this.paused = true;
	}

	/**
	 * Broadcasts the upload error intent, logging any failure to send, then calls Thread.stop and
	 * ignores whatever exception it throws.
	 */
	public void sendErrorAndStop(){
		try {
			Intent intent = new Intent(
					"com.alrarex.cloudstorage.AllUploadsActivity.action");
			intent.putExtra("upload_error", "Y");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Logger.debugWithTag("PCCW_BBI", e.getMessage());
		} finally{
			try {
				this.stop();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// An interrupted sleep skips this tick's count and sleeps again.
				continue;
			}
			synchronized (this) {
				if (paused)
					return;
				// disconnect and report an error once the timeout has passed
				if ((elapsed += interval) > timeoutMillis) {
					if (connection != null) {
						connection.disconnect();
					}
					sendErrorAndStop();
					return;
				}
			}
		}
	}
}
