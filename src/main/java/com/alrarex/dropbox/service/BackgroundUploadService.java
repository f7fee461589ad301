/*
 * Runs a queue of uploads in the same way as the download service: a start intent's id is admitted
 * up to five concurrent Uploader entries, with canStartUpload gating "/MyScan" paths, and is
 * otherwise set to state 0. Each admitted id gets an UploadTask on the shared executor followed by
 * an UploadManager call with second argument 1. CompletionReceiver is registered for the upload
 * action, adjustThreadCount trims or refills the active set, and deleteCloudFile removes a remote
 * copy through DropboxService's API.
 */
package com.alrarex.dropbox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.alrarex.dropbox.database.BackgroundTask;
import com.alrarex.dropbox.database.DropboxTask;
import com.alrarex.dropbox.database.DropboxUtils;
import com.alrarex.dropbox.database.Logger;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.database.Uploader;
import com.alrarex.dropbox.model.StateHolder;
import com.alrarex.dropbox.model.TransferRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundUploadService extends Service{

	public static String pathType;

	private long fileId;
	private CompletionReceiver receiver;
	boolean paused = false;
	/**
	 * Maps a Long record id to its Uploader in insertion order; its size counts the used slots.
	 */
	Map uploads = new LinkedHashMap();
	private ReentrantLock lock = new ReentrantLock();
	List completedTasks = new ArrayList();// results of finished uploads, per group
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		//register receiver
		receiver = new CompletionReceiver(this);
		IntentFilter filter = new IntentFilter("com.alrarex.cloudstorage.UPLOAD_ACTION");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (uploads != null) {
			// A held lock skips teardown; keys are copied because entries are removed inside the
			// loop.
			if (lock.tryLock()) {
				try {
					for (Object wid : new ArrayList(uploads.keySet())) {
						long id = ((Long) wid).longValue();
						pauseWorker((Uploader) uploads.get((Long) id));
						uploads.remove((Long) id);
					}
				} finally {
					lock.unlock();
				}
			}
		}
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			fileId = intent.getLongExtra("id", -1);
			pathType = intent.getStringExtra("pathType");
			// An intent without an id returns before the lock is taken.
			if(fileId == -1L)return START_NOT_STICKY;
			if(lock.tryLock())
			{
				try{
					// && binds tighter than ||, so this reads: free slot and (("/MyScan" and
					// canStartUpload) or not "/MyScan").
					if(hasFreeSlot()
							&&(pathType.equals("/MyScan")&&canStartUpload(fileId)
									||(!pathType.equals("/MyScan"))))
					{
						if(!uploads.containsKey(fileId)){
							Uploader upload = new Uploader(getApplicationContext(),fileId);
							uploads.put(fileId, upload);
							TransferDatabase.getInstance(this).updateFileState(fileId, 2);
							startUpload(fileId);
						}else{
							startNextUpload(fileId);
						}
					}else{
						// Only ids not already uploading are set to state 0.
						if(!uploads.containsKey(fileId))
						{
							TransferDatabase.getInstance(this).updateFileState(fileId, 0);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					lock.unlock();
				}
			}
		}
		return START_NOT_STICKY;
	}
	/**
	 * Does nothing when max is outside 1..5 or no uploads exist. Above max, workers at index max
	 * and beyond in insertion order lose their listener but stay in the map; e.g. 5 uploads with
	 * max 3 release indexes 3 and 4 and the size stays 5. Below max it starts one next upload
	 * keyed on the oldest id.
	 */
	void adjustThreadCount(int max) {
		int count = uploads.size();
		Logger.logWithTag("DropboxAPI", "currentThreadCount =" + count);
		if ((max < 1) || (max > 5)
				|| count <= 0) {
			return;
		}
		ArrayList workers = new ArrayList();
		workers.addAll(uploads.values());
		if (count > max) 
		{
			for (int j = max; j < count; j++)
			{
				pauseWorker((Uploader) workers.get(j));
			}
		}
		else if (count < max) 
		{
			Iterator iter = uploads.keySet().iterator();  
			if(iter.hasNext())
			{
				Object key = iter.next(); 
				startNextUpload(((Long)key).longValue());
			}
		}
	}
	
	final void sendGroupMessage(int actionType, String path, int type, String message) {
		Logger.logWithTag("DropboxAPI", "*** groupPath ["+ path +"] actionType ["+ type +"]");
		Message msg = new Message();
	    msg.what = actionType;
	    Bundle b = new Bundle();
	    b.putInt("group_type", type);
	    b.putString("group_path", path);
	    if(message != null)
	    {
	    	Logger.logWithTag("DropboxAPI", "error message ***"+message);
	    	b.putString("error_message", message);
	    }
	    msg.setData(b);
	    DropboxService.getInstance().getHandler().sendMessage(msg);
	}	
	
	/**
	 * The manager gets the static pathType and a fixed second argument of 1.
	 */
	void startNextUpload(long id)
	{
		UploadManager im = new UploadManager(getApplicationContext());
		im.setPathType(pathType);
		im.startNextUpload(id, 1);
	}
	private void cancelWorker(Uploader uploader)
	{
		if(uploader != null)
			uploader.stopUpload();
	}
	final boolean hasFreeSlot() {
		return uploads.size() < 5;
	}
	/**
	 * Returns false only when some flag recorded for groupId is false; an empty list gives true.
	 */
	final boolean isGroupComplete(Long groupId, List completedTasks2) 
	{
		boolean isSuccessful = true;
		List stateList = new ArrayList();
		if(completedTasks2.size() > 0)
		{
			for(Object state:completedTasks2)
			{
				if(((StateHolder)state).getValue() == groupId.longValue())
					stateList.add(((StateHolder)state).isFlag());
			}
		}
		if(stateList.contains(false))
			isSuccessful = false;
		return isSuccessful;
	}
	private void pauseWorker(Uploader uploader)
	{
		if(uploader != null)
			uploader.releaseListener();
	}
	/**
	 * The id argument is not consulted; from 3 active uploads it allows only when
	 * countLoadingByFileType(1001, 1) is under 3.
	 */
	private boolean canStartUpload(long id)
	{
		boolean isCanUpload = true;
		if(uploads.size() >= 3)
		{
			int count = TransferDatabase.getInstance(this).countLoadingByFileType(1001, 1);
			isCanUpload = count<3?true:false;
		}
		return isCanUpload;
	}
	private void startUpload(long id)
	{
		// The listener is set, then the task is executed, then the manager's next step runs.
		DropboxTask task = new UploadTask(this, this, id);
		((Uploader) uploads.get((Long) id)).setListener(task);
		task.executeOnExecutor(BackgroundTask.LARGE_POOL_EXECUTOR, "");
		startNextUpload(id);
	}
	/**
	 * Stops the uploader and removes its id, freeing a slot.
	 */
	final void pauseUpload(long id)  {
		Logger.logWithTag("DropboxAPI", "pause file upload id = " + id);
		cancelWorker((Uploader) uploads.get((Long) id));
		uploads.remove((Long) id);
	}
	
	public void deleteCloudFile(TransferRecord fileRecord)
	{
		Logger.logDetail("DropboxAPI", "delete in cloud start");
		String deletePath = fileRecord.destpath;
		// Type 1001 builds the path from the text before the first "MyScan", then "MyScan/" and
		// DropboxService's current file name, and deletes it only when isCloudPathFree returns
		// true.
		if(fileRecord.fileType == 1001)
		{
			String tempBasePath[] = fileRecord.destpath.split("MyScan"); 
			
			String deletePath2 = tempBasePath[0]+"MyScan"+"/"+DropboxService.getInstance().getFileName();
			if(DropboxUtils.isCloudPathFree(deletePath2, DropboxService.getInstance().getApi()))
			{
				Logger.logWithTag("DropboxAPI", "need delete path = " + deletePath2);
				DropboxUtils.deleteCloudFile(deletePath2, DropboxService.getInstance().getApi());
			}
		}else
		{
			//delete in cloud
			Object cloudmetadata = DropboxUtils.getCloudMetadata(deletePath, DropboxService.getInstance().getApi());
			// Other types are deleted only when cloud metadata exists for destpath.
			if(cloudmetadata != null)
			{	
				Logger.logWithTag("DropboxAPI", "need delete path = " + deletePath);
				DropboxUtils.tryDeleteCloudFile(deletePath, DropboxService.getInstance().getApi());
			}
		}
		Logger.logDetail("DropboxAPI", "delete in cloud end");
	}
	
}
