/*
 * Lazily created singleton that holds the latest transfer progress and sends each accepted value
 * out as a broadcast intent. notifyStart, refresh and show all end in setVisible. publishProgress
 * checks the value against minProgress..maxProgress before it stores and broadcasts it.
 */
package com.alrarex.bbiservice.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.alrarex.bbiservice.model.FileItem;

public class ProgressNotifier {
	
	private static ProgressNotifier instance = null;
	
	private ProgressNotifier() {
		
	}
	
	public static ProgressNotifier getInstance() {
		
		if (instance == null) {
			instance = new ProgressNotifier();
		}
		
		return instance;
		
	}
	
	public int notifyStart(Context context, int resourceId) {

		show(context);
		
		return 0;
	}

	private String title = "";
	private FileItem task = null;
	
	private int progress = -1;
	private int minProgress = 0;
	private int maxProgress = 100;
	private int shownProgress = 0;
	
	private RemoteViews remoteViews = null;
	
	private Notification notification = null;	
	private NotificationManager notificationManager = null;
	
	private PendingIntent pendingIntent = null;
	
	private String contentText = "";
	
	private long startTime = 0;
	private long lastUpdateTime = 0;
	
	private boolean visible = true;
	
	/**
	 * A value outside 0..100 returns -1 and leaves the stored progress unchanged, with no
	 * broadcast sent. For example, 101 is rejected, while 100 is stored, sent under the "progress"
	 * extra, and 0 is returned.
	 */
	public int publishProgress(Context context, int progress) {
		
		if (progress >= minProgress && progress <= maxProgress) {
			this.progress = progress;
		} else {
			return -1;
		}
		
		// Receivers of com.alrarex.cloudstorage.progress get a broadcast for every accepted call,
		// even when the value repeats.
		Intent broadcast = new Intent();
		broadcast.setAction("com.alrarex.cloudstorage.progress");
		broadcast.putExtra("progress", progress);
		context.sendBroadcast(broadcast);
		
		reset();
		
		return 0;
	}
	
	public void reset() {
	}
	/**
	 * 更新状态
	 */
	public void refresh(Context context) {
		show(context);
	}  

	public void setVisible(Context context, boolean visible){
	}
	
	public void show(Context context) {
		setVisible(context, true);
	}
	
}
