/*
 * Runs a queue of file downloads as an Android service. Each start intent carries a record id and
 * a path type, and the id is admitted into the downloads map while fewer than five are active,
 * with a tighter check for "/MyScan" paths; otherwise its record is set to state 0. Each admitted
 * id gets a Downloader and a DownloadTask on a shared executor, and that task calls back into
 * startNextDownload, deleteLocalFile, moveToTempDirectory and sendGroupMessage to finish each
 * group. DownloadReceiver, registered in onCreate, handles pause broadcasts and refills slots
 * through fillSlots, while completedTasks collects the per-group flags that isGroupComplete reads.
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
import com.alrarex.dropbox.database.DropboxUtils;
import com.alrarex.dropbox.database.Downloader;
import com.alrarex.dropbox.database.Logger;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.StateHolder;
import com.alrarex.dropbox.model.TransferRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundDownloadService extends Service{

	/**
	 * Static, so every start intent overwrites it for all instances, and startNextDownload passes
	 * whatever value was stored last.
	 */
	public static String pathType;
	long fileId;
	private DownloadReceiver receiver;
	boolean paused = false,stopRequested = false;
	/**
	 * Maps a Long record id to its Downloader; its size is the slot count checked against five,
	 * and insertion order makes the first key the oldest admitted id.
	 */
	Map downloads = new LinkedHashMap();
	int activeIndex = -1;
	private ReentrantLock lock = new ReentrantLock();
	private Downloader worker = null;
	public int pendingCount = 0;
	List completedTasks = new ArrayList();// results of finished downloads, per group
	private String originDirectory = null;
	private String targetDirectory = null;
	private String basePath = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		//register receiver
		receiver = new DownloadReceiver(this);
		// Only this action reaches the receiver; on API 33 and later it is registered as not
		// exported, so only broadcasts from this app are delivered.
		IntentFilter filter = new IntentFilter("com.alrarex.cloudstorage.DOWNLOAD_ACTION");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (downloads != null) {
			// tryLock skips the whole teardown if another call holds the lock at that moment; the
			// key set is copied because the loop removes entries while iterating.
			if (lock.tryLock()) {
				try {
					for (Object wid : new ArrayList(downloads.keySet())) {
						long id = ((Long) wid).longValue();
						Logger.logInfo("pause file download id = " + id);
						// Teardown only releases each listener rather than calling stopTask as
						// pauseDownload does.
						pauseWorker((Downloader) downloads.get((Long) id));
						downloads.remove((Long) id);
					}
				} finally {
					lock.unlock();
				}
			}
		}
		if(worker != null)
		{
			synchronized (worker){
				worker.releaseListener();
			}
		}
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Logger.logStep("onStartCommand onStart");
		if(intent != null)
		{
			pathType = intent.getStringExtra("pathType");
			// -1 means the intent carried no id; such intents are logged and otherwise ignored.
			fileId = intent.getLongExtra("id", -1);
			Logger.logInfo("***********pathType [" + pathType + "] id [" + fileId +"] *******************");
			if(fileId != -1)
			{
				// If the lock is held, this intent is dropped with no database update.
				if(lock.tryLock())
				{
					try{
						Logger.logInfo("candownloaded next = " + hasFreeSlot()
								+ ";pathType.equals(Constants.BASE_PATH_SCAN) = " + pathType.equals("/MyScan")
								+";canScanUploadNext(id) = " + canScanUploadNext2());
						// Admission needs a free slot, plus canScanUploadNext2 for "/MyScan"
						// paths; e.g. 4 active, a "/MyScan" path and 3 loading records gives
						// false, so the id waits.
						if(hasFreeSlot()
								&&((pathType.equals("/MyScan") && canScanUploadNext2())
										||(!pathType.equals("/MyScan"))))
						{
							Logger.logInfo("uploaders.containsKey(id):" + downloads.containsKey(fileId) + ", id:"+fileId);
							// A new id gets a Downloader, state 2 and a task; an id already in the
							// map only triggers the manager's next-download step.
							if(!downloads.containsKey(fileId))
							{
								Logger.logInfo("&&&&&&&&&&&&&&&&&&& id ["+ fileId +"] start **********");
								Downloader download = new Downloader(getApplicationContext(),fileId);
								downloads.put(fileId, download);
								TransferDatabase.getInstance(this).updateFileState(fileId, 2);
								startDownload(fileId);
							}else
							{
								startNextDownload(fileId);
							}
						}else
						{
							Logger.logInfo( " @@@@@@@@ id [" + fileId + "] waiting");
							if(!downloads.containsKey(fileId))
							{
								// Only ids not already running are set to state 0, so a repeated
								// start for an active id keeps its state.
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
			Logger.logStep("onStartCommand onEnd");
		}
		// START_NOT_STICKY: after the process is killed the service is not restarted with a null
		// intent.
		return START_NOT_STICKY;
	}
	/**
	 * Returns at once when max is outside 1..5, the map is empty or more are active than max.
	 * Below max it starts one next download, keyed on the oldest id; e.g. max 5 with 3 active
	 * makes one call, and 5 active makes none.
	 */
	void fillSlots(int max) {
		int count = downloads.size();
		if ((max < 1) || (max > 5)
				|| count <= 0 || count > max) {
			return;
		}
		if(count < max)
		{
			Iterator iter = downloads.keySet().iterator();  
			if(iter.hasNext())
			{
				Object key = iter.next(); 
				startNextDownload(((Long)key).longValue());
			}
		}
	}
	/**
	 * Posts a Message whose what is actionType and whose bundle holds the group type, path and an
	 * optional error text to DropboxService's handler.
	 */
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
	
	private void startDownload(long id)
	{
		Logger.logStep(" startDownload onStart");
		Logger.logInfo("id = " + id);
		DownloadTask task = new DownloadTask(this, this, id);
		startNextDownload(id);
		((Downloader)downloads.get((Long)id)).setListener(task);
		// The listener is attached before executeOnExecutor, so the Downloader has its callback
		// before doInBackground runs.
		task.executeOnExecutor(BackgroundTask.LARGE_POOL_EXECUTOR, "");
		Logger.logStep(" startDownload onEnd");
	}
	/**
	 * Gathers the flags recorded for this group and returns false only if one of them is false; an
	 * empty list, or no entries for the group, gives true. E.g. flags true and false for group 7
	 * give false.
	 */
	boolean isGroupComplete(Long groupId, List completedTasks2) 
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
	/**
	 * The manager gets the current static pathType and a fixed second argument of 2.
	 */
	void startNextDownload(long id)
	{
		Logger.logStep("startNext onStart");
		DownloadManager im = new DownloadManager(getApplicationContext());
		im.setPathType(pathType);
		im.startNextDownload(id, 2);
		Logger.logStep("startNext onEnd");
	}
	/**
	 * Unlike teardown, this stops the worker and removes its id, which frees a slot.
	 */
	final void pauseDownload(long id) throws IOException {
		Logger.logWithTag("DropboxAPI", "pause file upload id = " + id);
		stopWorker((Downloader) downloads.get((Long) id));
		downloads.remove((Long) id);
	}
	
	private void pauseWorker(Downloader downloader)
	{
		if(downloader != null)
			downloader.releaseListener();
	}
	private void stopWorker(Downloader downloader) throws IOException {
		if(downloader != null)
			downloader.stopTask();
	}
	final boolean hasFreeSlot() {
		return downloads.size() < 5;
	}
	/**
	 * Below 3 active it always allows; from 3 up it asks the database for countLoading(1001, 2)
	 * and allows only a count under 3.
	 */
	private boolean canScanUploadNext2()
	{
		boolean isCanUpload = true;
		if(downloads.size() >= 3)
		{
			int count = TransferDatabase.getInstance(this).countLoading(1001, 2);
			Logger.logInfo("canScanUploadNext method count = " + count);
			isCanUpload = count<3?true:false;
		}
		return isCanUpload;
	}
	public void deleteLocalFile (TransferRecord fileRecord, String userId)
	{
		Logger.logDetail("DropboxAPI", "delete in local start");
		String deletePath = null;
		// Type 1001 deletes a folder named after DropboxService's current file name; e.g. destpath
		// "/sd/MobileOffice/DROPBOX/u1/MyScan/a/b.jpg", name "a" and status 0 give
		// "/sd/dropbox_download_tempdata/MyScan/a", and any other status gives
		// "/sd/MobileOffice/DROPBOX/u1/MyScan/tempData".
		if(fileRecord.fileType == 1001)
		{
			if(DropboxService.getInstance().getStatus() == 0)
			{
				// split keeps only the text before the first "MyScan"; destpath is not checked for
				// null on this branch.
				String tempBasePath[] = fileRecord.destpath.split("MyScan"); 
				deletePath = tempBasePath[0]+"MyScan"+"/"+DropboxService.getInstance().getFileName();
				deletePath = deletePath.replace("/MobileOffice/DROPBOX/" +userId, "/dropbox_download_tempdata");
			}
			else
			{
				String tempBasePath[] = fileRecord.destpath.split("MyScan"); 
				deletePath = tempBasePath[0]+"MyScan"+"/"+"tempData";
			}
		}else
		{
			// Status 0 deletes the temp-directory copy of destpath; any other status deletes
			// destpath itself.
			if(DropboxService.getInstance().getStatus() == 0)
			{
				if(fileRecord.destpath != null){
					//delete in temp directory
					deletePath = fileRecord.destpath.replace("/MobileOffice/DROPBOX/" +userId, "/dropbox_download_tempdata");
				}
			}else
			{
				deletePath = fileRecord.destpath;
			}
		}
		Logger.logWithTag("DropboxAPI", "need delete path = " + deletePath);
		if(deletePath != null)
		{
			DropboxUtils.deleteRecursively(new File(deletePath));
		}
		Logger.logDetail("DropboxAPI", "delete in local end");
	}
	/**
	 * Copies the downloaded data from the temp tree into its final place and stores both paths in
	 * originDirectory and targetDirectory; returns the copy result.
	 */
	public boolean moveToTempDirectory (TransferRecord fileRecord, String userId)
	{
		boolean success = false;
		if(fileRecord.fileType == 1001)
		{
			String oldPath = fileRecord.destpath;
			String tempBasePath[] = oldPath.split("MyScan"); 
			String oldPath2 = tempBasePath[0]+"MyScan"+"/"+DropboxService.getInstance().getFileName();
			//the downloaded copy lies in the temp directory
			originDirectory = oldPath2.replace("/MobileOffice/DROPBOX/" +userId, "/dropbox_download_tempdata");
			Logger.logWithTag("DropboxAPI", "originDirectory is " + originDirectory);
			targetDirectory = DropboxUtils.ensureDirectory(oldPath2);
			Logger.logWithTag("DropboxAPI", "targetDirectory is " + targetDirectory);
			success = DropboxUtils.copyFolder(originDirectory,targetDirectory);
		}else
		{
			String oldPath = fileRecord.destpath;
			//the downloaded copy lies in the temp directory
			originDirectory = oldPath.replace("/MobileOffice/DROPBOX/" +userId, "/dropbox_download_tempdata");
			targetDirectory = oldPath;
			// Creates the parent folder by cutting "/" plus fileName off the end, so destpath must
			// end that way; e.g. "/sd/MobileOffice/DROPBOX/u1/docs/r.pdf" with "r.pdf" gives
			// ".../docs", and the copy comes from "/sd/dropbox_download_tempdata/docs/r.pdf".
			DropboxUtils.ensureDirectory(oldPath.substring(0,oldPath.length()-fileRecord.fileName.length()-1));
			Logger.logWithTag("DropboxAPI", "originDirectory is " + originDirectory);
			Logger.logWithTag("DropboxAPI", "targetDirectory is " + targetDirectory);
			success = DropboxUtils.copyFile(originDirectory,targetDirectory);
		}
		return success;
	}
}
