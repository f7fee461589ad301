/*
 * Runs up to five file downloads at once, each as a FileDownloader stored in the downloaders map
 * under its task id. onStartCommand reads an id from the intent and works under the lock. With
 * room, a new id gets a downloader, status 2 in TransferDatabase and a DownloadTask; a known id
 * goes to pauseDownload. When full, an unknown id only gets status 0. adjustDownloaders trims or
 * grows the active set, cancelDownload stops one download and removes its files, and onDestroy
 * cancels every downloader. A DownloadCompleteReceiver stays registered from onCreate to
 * onDestroy.
 */
package com.alrarex.bbiservice.service;

import android.app.Service;
import android.os.AsyncTask;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.TransferTask;
import com.alrarex.bbiservice.util.ConnectionWatchdog;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.TransferDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundDownloadService extends Service {

	private Long totalSize = Long.valueOf(0L);
	private Long downloadedSize = Long.valueOf(0L);

	private int startCount = 0;
	
	long downloadId;
	private FileItem fileInfo;
	String downloadPath;
	
	private String statusMessage = "";


	private Boolean flag = Boolean.valueOf(false);
	private DownloadCompleteReceiver loadReceiver;
	

	private final int chunkSize = 51200;
	private ConnectionWatchdog watchdog = null;
	
	private FileItem pendingFile = null;
	boolean cancelled = false;
	 
	 boolean paused = false;
	 /**
	  * Insertion-ordered map from Long task id to FileDownloader; adjustDownloaders uses this
	  * order to pick which downloaders to pause.
	  */
	 Map  downloaders = new LinkedHashMap();
	 
		int currentIndex = -1;

		private boolean locked = false;
		
		/**
		 * Guards downloaders in onStartCommand and onDestroy; both use tryLock, so a call that
		 * finds the lock held skips its work instead of waiting.
		 */
		private ReentrantLock lock = new ReentrantLock();
		 
		 private FileDownloader monitor = null;
		 
		  private boolean destroyed = false;
		 
		 /**
		  * Does nothing unless targetCount is 1 to 5 and at least one downloader exists.
		  */
		 void adjustDownloaders(int targetCount) {
		  int total = downloaders.size();
		  if (targetCount >= 1 && 
		   targetCount <= 5 && total > 0) {
		   ArrayList list = new ArrayList();
		   list.addAll(this.downloaders.values());
		   // Too many: every downloader from index targetCount on, in insertion order, gets status
		   // 0 and is aborted. With 5 downloaders and target 3, indices 3 and 4 are stopped; they
		   // stay in the map here.
		   if (total > targetCount) {
		    for (int i = targetCount; i < total; i++) {
			TransferDatabase db = TransferDatabase.getInstance(this.getApplicationContext());
			db.updateStatus(((FileDownloader)list.get(i)).itemId, 0);
		     pauseDownloader((FileDownloader)list.get(i));
		    }
		    return;
		   }
		   // Too few: only the first key in the map goes to pauseDownload, however large the gap
		   // is.
		   if (total < targetCount) {
		    Iterator iter = downloaders.keySet().iterator();
		    if (iter.hasNext()) {
		     long id = ((Long)iter.next()).longValue();
		     pauseDownload(id);
		    }
		   }
		  }
		 }
	 	/**
	 	 * Calls pauseDownload for the id before a DownloadTask for it starts on AsyncTask's shared
	 	 * thread pool, so downloads run in parallel rather than one after another.
	 	 */
	 	private void startDownload(long id) {
	 		Logger.info("getApplicationContext() = " + getApplicationContext());
	 		Logger.info("id = " + id);
	 		pauseDownload(id);
	 		new DownloadTask(this, this, id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	 	}
		 void stopDownloader(FileDownloader downloader) {
		  if (downloader != null)
		   downloader.cancel();
		 }
		 /**
		  * Cancels the downloader, then updates the database only when its task still exists and
		  * its status is not 3, which the log calls finished.
		  */
		 final void cancelDownload(FileDownloader downloader, String path) {
		if (downloader != null) {
			downloader.cancel(); 
			
			TransferDatabase db = TransferDatabase
					.getInstance(this.getApplicationContext()); 
			
			TransferTask fi = db.getTask(downloader.itemId); 
			if (fi == null) {
				Logger.debug("fi is null , have delete when finish.");
			} else if (db.getTask(downloader.itemId).status == 3) {
				Logger.debug(" status is finish .");
			} else {
				// Status 1 is written for the task and its group gets the error "cancel download"
				// with code 4.
				db.updateStatus(downloader.itemId, 1); 
				db.updateGroupError(db.getTask(downloader.itemId).groupid,
						"cancel download", 4);  
				// The UI is told through CloudConfig.uiHandler with message 700, group_type 4 and
				// the group path; without a handler, nothing is sent and no file is deleted.
				Message message = new Message();
				message.what = 700;
				Bundle data = new Bundle();
				data.putInt("group_type", 4);
				data.putString("group_path", path);
				message.setData(data);
				Handler h = CloudConfig.uiHandler;
				if (h != null) {
					h.sendMessage(message); 
				}
				// A single file's download has no group path: there are no group files to remove.
				if (h != null && path != null) {
			 
					// The path itself, path + ".zip" and path + ".tmp" are each deleted if
					// present.
					File fileObj = new File(path);
					if (fileObj.exists()) {
						fileObj.delete();
					}
					fileObj = new File(path + ".zip");
					if (fileObj.exists()) {
						fileObj.delete();
					}
				 
					fileObj = new File(path + ".tmp");
					if (fileObj.exists()) {
						fileObj.delete();
					}
				}
			}
		} else {
			Logger.debug("downloader == null");
		
		}
	}
	 
	 /**
	  * True while fewer than five downloaders are held; onStartCommand repeats this test inline.
	  */
	 final boolean hasCapacity() {
	  return downloaders.size() < 5;
	 }

	 
	 /**
	  * Asks a new TransferScheduler to run resumeTask with the id and 2.
	  */
	 void pauseDownload(long id) {
	  new TransferScheduler(this.getApplicationContext()).resumeTask(id, 2);
	 }
	 private void pauseDownloader(FileDownloader downloader) {
	  if (downloader != null)
	   downloader.abort();
	 }

		@Override
		public IBinder onBind(Intent intent) {
			return new ServiceBinder(this);
		}

		@Override
		public void onCreate() {
			super.onCreate();
			
			loadReceiver = new DownloadCompleteReceiver(this);
			IntentFilter filter2 = new IntentFilter("com.alrarex.cloudstorage.LOAD_ACTION");
			
			// Must stay paired with unregisterReceiver in onDestroy, which throws
			// IllegalArgumentException for a receiver that is not registered.
			registerReceiver(loadReceiver, filter2);

		}

		@Override
		public void onDestroy() {
			unregisterReceiver(loadReceiver);
			
			if (downloaders != null) {
			   if (lock.tryLock()) {
			    try {
			     Iterator iterator = downloaders.keySet().iterator();
			     while (iterator.hasNext()) {
			      long downloaderKey = ((Long)iterator.next()).longValue();
			      Logger.info("pause file download id = " + downloaderKey);
			      stopDownloader((FileDownloader)downloaders.get(
			        Long.valueOf(downloaderKey)));
			      // Removing through the iterator avoids ConcurrentModificationException while the
			      // map is being emptied.
			      iterator.remove();
			     }
			    } finally {
			     lock.unlock();
			    }
			   }
			}
			// The monitor is cancelled while holding its own lock.
			if (monitor != null) {
			   synchronized (monitor) {
			    monitor.cancel();
			   }
			}
			super.onDestroy();
		}
		 
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (intent != null) {
				downloadId = intent.getLongExtra("id", -1L);
				fileInfo = (FileItem) intent.getSerializableExtra("data");
				downloadPath = intent.getStringExtra("path");
				Logger.info("Service onStartCommand id = " + downloadId + " downloaders.size() = " + downloaders.size());
					// An id of -1 means the intent had no "id" extra; if the lock is busy, the
					// request is dropped.
					if (downloadId != -1L && lock.tryLock()) {
						
					  try { 
						  
						boolean hasCapacity = downloaders.size() < 5;
						Logger.info("downloaders.size() = " + downloaders.size());
							if (hasCapacity) { 
								// A duplicate id does not get a second downloader; it goes to
								// pauseDownload instead.
								if (!downloaders.containsKey(downloadId)) { 
									FileDownloader downloader = new FileDownloader(this .getApplicationContext(), downloadId);
									
									downloaders.put(downloadId, downloader);
									 
									TransferDatabase.getInstance(this).updateStatus(downloadId, 2);
								 
									startDownload(downloadId); 
								} else {
									pauseDownload(downloadId);
								}
							} else if (!downloaders.containsKey(downloadId)) {
								// Full map: a new id only gets status 0; an id already held is
								// left untouched.
								TransferDatabase.getInstance(this).updateStatus(
										downloadId, 0);
							} 
					  }  finally {   
						 lock.unlock();
					  }
					}
			}
			// 2 is Service.START_NOT_STICKY, so the system does not restart the service after
			// killing it unless intents are still pending.
			return 2;
		}
}
