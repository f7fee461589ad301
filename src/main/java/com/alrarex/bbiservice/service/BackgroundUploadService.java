/*
 * Manages background uploads as UploadTask2 objects in the uploaders map. onStartCommand reads the
 * task id and works under the lock. With room, a new id gets an uploader, status 2 and
 * beginUpload, which starts an UploadTask as its listener; a known id goes to startUpload. When
 * full, an unknown id only gets status 0. adjustUploaders aborts the uploaders past a target
 * count, cancelUpload stops one and deletes its task, and onDestroy cancels all of them. An
 * UploadStateReceiver stays registered from onCreate to onDestroy.
 */
package com.alrarex.bbiservice.service;

import android.app.Service;
import android.os.AsyncTask;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alrarex.bbiservice.model.TransferTask;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.TransferDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Upload counterpart of BackgroundDownloadService: up to five UploadTask2s keyed by task id.
 */
public class BackgroundUploadService extends Service {

	boolean started = false;
	
	boolean stopped = false;
	
	long uploadId;
	
	private List pending = new ArrayList();
	
	private int retryCount = -1;
	
	private boolean running = true;
	
	private long uploadedBytes = 0;
	     
	private UploadStateReceiver uploadReceiver;

	private long chunkSize = 1048576; 
	   
	 boolean idle = false;
	  
	  /**
	   * Insertion order decides which uploaders adjustUploaders pauses first.
	   */
	  Map<Long, UploadTask2>  uploaders = new LinkedHashMap<Long, UploadTask2>();
	 
	 private int priority = 2;
	 
	 /**
	  * Both onStartCommand and onDestroy take this with tryLock, so a caller that finds it held
	  * does nothing.
	  */
	 private ReentrantLock lock = new ReentrantLock();
	 
	 boolean paused = false;
	 
	 /**
	  * Acts only for targetCount 1 to 5 with at least one uploader held.
	  */
	 void adjustUploaders(int targetCount) {
		  int total = uploaders.size();
		  if (targetCount >= 1 && 
		   targetCount <= 5 && total > 0) {
		   ArrayList list = new ArrayList();
		   list.addAll(uploaders.values());
		   // With 4 uploaders and target 2, those at indices 2 and 3 are aborted; status 0 is
		   // written for them only while paused is false.
		   if (total > targetCount) {
		    for (int i = targetCount; i < total; i++) {
		        if (!paused) {
		    	      TransferDatabase.getInstance(getApplicationContext()).updateStatus(((UploadTask2)list.get(i)).taskId, 0); 
		    	 }
		     pauseUploader((UploadTask2)list.get(i));
		    }
		    return;
		   }
		   // Only the first key in the map is passed to startUpload, whatever the gap.
		   if (total < targetCount) {
		    Iterator iter = uploaders.keySet().iterator();
		    if (iter.hasNext()) {
		     long id = ((Long)iter.next()).longValue();
		     startUpload(id);
		    }
		   }
		  }
		 }
	 
	 
	 /**
	  * Asks a new TransferScheduler to run resumeTask with the id and 1.
	  */
	 void startUpload(long id) {
	      new TransferScheduler(this.getApplicationContext()).resumeTask(id, 1);
	 }
	 
	 void stopUploader(UploadTask2 uploader) {
	  if (uploader != null)
	   uploader.cancel();
	 }

	 /**
	  * The database is left alone when the task is gone or has status 3; otherwise it gets status
	  * 1, its group gets "cancel upload" with code 3, and the task row is deleted.
	  */
	 final void cancelUpload(UploadTask2 uploader, long id) {
		  if (uploader != null) {
		   uploader.cancel();
		   TransferDatabase db = TransferDatabase.getInstance(this.getApplicationContext());
		    
		   TransferTask ti = db.getTask(id);
		   if (ti == null || ti.status == 3) 
		    return;
		   db.updateStatus(id, 1);
		   db.updateGroupError(ti.groupid, "cancel upload", 3);
		   db.deleteTask(id);
		   
		  }
		 }
	 
	 final boolean hasCapacity() {
		  return uploaders.size() < 5;
	}
	 
	 private void pauseUploader(UploadTask2 uploader) {
	  if (uploader != null) {
	   uploader.abort();
	  }
	 }
	 

	/**
	 * Requires the uploader for id to be in uploaders already, as onStartCommand ensures;
	 * otherwise uploader is null and setListener throws NullPointerException.
	 */
	private void beginUpload(long id){
		Logger.info("id = " + id);
		BackgroundTask task = new UploadTask(this,this,id);
		UploadTask2 uploader = (UploadTask2)uploaders.get(id);
		// The UploadTask is attached as the uploader's listener before it runs on AsyncTask's
		// thread pool.
		uploader.setListener(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		startUpload(id);
		
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is only driven by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		
		uploadReceiver = new UploadStateReceiver(this);
		IntentFilter filter2 = new IntentFilter("com.alrarex.cloudstorage.LOAD_ACTION");
		
		// Paired with unregisterReceiver in onDestroy, which throws for a receiver that is not
		// registered.
		registerReceiver(uploadReceiver, filter2);
		
	}
		@Override
		public void onDestroy() {
			unregisterReceiver(uploadReceiver);
			
			if (uploaders != null) {
			   if (lock.tryLock()) {
			    try {
			     Iterator iterator = uploaders.keySet().iterator();
			     while (iterator.hasNext()) {
			      long uploaderKey = ((Long)iterator.next()).longValue();
			      stopUploader((UploadTask2)uploaders.get(Long.valueOf(uploaderKey)));
			      // Removing through the iterator lets the map be emptied without
			      // ConcurrentModificationException.
			      iterator.remove();
			     }
			    } finally {
			     lock.unlock();
			    }
			   }
			}
			super.onDestroy();
		}
		
		 @Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (intent != null) {
				uploadId = intent.getLongExtra("id", -1L);
				// -1 is the default when the intent has no "id" extra.
				if (uploadId != -1L && lock.tryLock()) {
					
					  try { 
						  
							if (hasCapacity()) { 
							 Logger.debug("uploaders.containsKey(id):" + uploaders.containsKey(uploadId) + ", id:" + uploadId);
								// A repeat id reuses its uploader through startUpload instead of
								// creating a second one.
								if (!uploaders.containsKey(uploadId)) { 
									UploadTask2 uploader = new UploadTask2(this.getApplicationContext(), uploadId);
									uploaders.put(uploadId, uploader);
									TransferDatabase.getInstance(this).updateStatus(uploadId, 2);
									beginUpload(uploadId);
								} else {
									startUpload(uploadId);
								}
								Logger.debug("uploaders.size()=" + uploaders.size());
								
							} else if (!uploaders.containsKey(uploadId)) {
							
								// A full map leaves a new id at status 0; ids already held are not
								// touched.
								TransferDatabase.getInstance(this).updateStatus(
										uploadId, 0);
							} 
					  }  catch (Exception e) {
				 			// Any exception is printed and swallowed, and the finally block still
				 			// releases the lock.
				 			e.printStackTrace();
				 		} finally {   
							 lock.unlock();
						  }
				}
			}
			// 2 is Service.START_NOT_STICKY, so the service is not recreated after being killed
			// unless intents are pending.
			return 2;
		}
}
