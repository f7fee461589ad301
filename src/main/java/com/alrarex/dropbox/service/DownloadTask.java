/*
 * Runs one Downloader off the main thread: doInBackground takes the Downloader for its id from the
 * service's map and starts it. Completion is skipped while the static Downloader.cancelled is set.
 * Success needs a worker, getSuccess and the inherited succeeded flag. Both outcomes record a
 * group flag, delete the record, free the slot and count the group's records still in states 0 or
 * 2. At zero, the group's flags choose between cleanup with message -101 and message 700, and each
 * handler ends by starting the next download if a slot is free.
 */
package com.alrarex.dropbox.service;

import android.content.Context;

import com.alrarex.dropbox.database.DropboxTask;
import com.alrarex.dropbox.database.Downloader;
import com.alrarex.dropbox.database.Logger;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.StateHolder;
import com.alrarex.dropbox.model.TransferRecord;
import com.dropbox.client2.exception.DropboxException;

import java.io.FileNotFoundException;

class DownloadTask extends DropboxTask
{
	final BackgroundDownloadService service;
	private final long fileId;
	/**
	 * Set in doInBackground; it stays null if the id left the map before the task ran.
	 */
	Downloader worker2 = null;
	DownloadTask(BackgroundDownloadService service, Context context, long downloadId)
	{
		super(context);
		this.service = service;
		fileId = downloadId;
	}
	@Override
	protected void onCancelled()
	{
		// A cancelled task still frees its slot.
		service.downloads.remove((Long)fileId);
		super.onCancelled();
	}
	/**
	 * The one completion path: called once, on the handler's thread, when the task has run; it runs
	 * the success or the failure bookkeeping.
	 */
	@Override
	protected void onPostExecuteResult(Object result)
	{
		Logger.logInfo("****done **");
		
		if(!Downloader.cancelled)
		{
			if((worker2 != null) && (worker2.getSuccess()) && (succeeded))
			{
				onSucceeded(Boolean.valueOf(true));
			}else
			{
				Logger.logInfo("****download [" + fileId + "]  fail**");
				onFailed(Boolean.valueOf(false));
			}
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params)
		throws DropboxException, FileNotFoundException
	{
		this.worker2 = ((Downloader)this.service.downloads.get(this.fileId));
		if(this.worker2 != null){
			this.worker2.startDownload();
		}
		return null;
	}
	
	protected void onSucceeded(Object result)
	{
		String error = DropboxTask.errorMessage;
		// Goes on if the map still holds this worker or its taskId matches this id; worker2 is
		// non-null here because onPostExecuteResult checked it.
		if ((service.downloads.get(this.fileId) == this.worker2) || (this.fileId == this.worker2.taskId))
		{
			Logger.logInfo("download [" + fileId + "] groupid[" + worker2.groupId + "] success *** ");
			TransferRecord rInfo = TransferDatabase.getInstance(this.service).getTransferFile(this.fileId);
			String groupPath;
			if(rInfo.fileType == 1001)
			{
				if(DropboxService.getInstance().getStatus() == 0)
				{
					String tempBasePath[] = rInfo.destpath.split("/MyScan/");
					if (tempBasePath.length == 2 && tempBasePath[1].indexOf("/") >= 0)
					{
						String userBasePath = tempBasePath[1].substring(0, tempBasePath[1].indexOf("/"));
						groupPath = tempBasePath[0]+"/"+"MyScan"+"/"+userBasePath;
					} else 
					{
						groupPath = null;
					}
				}
				else
				{
					groupPath = rInfo.destpath;
				}
			}
			else
				groupPath =rInfo.destpath;
			StateHolder holder = new StateHolder(worker2.groupId, true);
			service.completedTasks.add(holder);
			//store file state
			TransferDatabase.getInstance(this.service).updateFileState(this.fileId, 3);
			TransferDatabase.getInstance(this.service).deleteFile(this.fileId);
			this.service.downloads.remove((Long) this.fileId);
			int uploadstate1 = 2;
			// Counts this group's records in states 0 or 2, i.e. those still waiting or running.
			int count = TransferDatabase.getInstance(this.service).countByStatuses(this.worker2.groupId, uploadstate1, new int[]{0, 2});
			// whole group done, some files failed
			if((count == 0) && (this.service.isGroupComplete(worker2.groupId, this.service.completedTasks) == false))
			{
				this.service.deleteLocalFile(rInfo, DropboxService.getInstance().getUserId());
				this.service.sendGroupMessage(-101, groupPath, 2, error);
			}
			//successfully
			if((count == 0) && (this.service.isGroupComplete(worker2.groupId, this.service.completedTasks) == true))
			{
				// With status 0 the data is copied out of the temp tree and the temp copy deleted;
				// 700 is sent only if the copy succeeded.
				if(DropboxService.getInstance().getStatus() == 0)
				{
					boolean success = this.service.moveToTempDirectory(rInfo, DropboxService.getInstance().getUserId());
					this.service.deleteLocalFile(rInfo, DropboxService.getInstance().getUserId());
					if(success)
					{
						this.service.sendGroupMessage(700, groupPath, 2, null);
					}
				}else 
				{
					this.service.sendGroupMessage(700, groupPath, 2, null);
				}
			}
		}
		// The next download is started even when the guard above did not match.
		if (this.service.hasFreeSlot()){
			Logger.logInfo("start next");
			this.service.startNextDownload(this.fileId);
		}
	}

	protected void onFailed(Object result)
	{
		String error = DropboxTask.errorMessage;
		// worker2 is checked here because onFailed also runs when no Downloader was found.
		if ((this.worker2 != null) && ((service.downloads.get(this.fileId) == this.worker2) || (this.fileId == this.worker2.taskId)))
		{
			long groupid = worker2.groupId;
			TransferRecord rInfo = TransferDatabase.getInstance(this.service).getTransferFile(this.fileId);
			String groupPath = null;
			if(rInfo.fileType == 1001)
			{
				if(DropboxService.getInstance().getStatus() == 0)
				{
					String tempBasePath[] = rInfo.destpath.split("/MyScan/");
					if (tempBasePath.length == 2 && tempBasePath[1].indexOf("/") >= 0)
					{
						String userBasePath = tempBasePath[1].substring(0, tempBasePath[1].indexOf("/"));
						groupPath = tempBasePath[0]+"/"+"MyScan"+"/"+userBasePath;
					}
				}
				else
				{
					groupPath = rInfo.destpath;
				}
			}
			else
				groupPath =rInfo.destpath;
			StateHolder holder = new StateHolder(groupid, false);
			service.completedTasks.add(holder);
			//delete file from database
			TransferDatabase.getInstance(this.service).deleteFile(this.fileId);
			this.service.downloads.remove((Long) this.fileId);
			int uploadstate1 = 2;
			// whole group done, some files failed
			int count = TransferDatabase.getInstance(this.service).countByStatuses(groupid, uploadstate1, new int[]{0, 2});
			if((count == 0) && (this.service.isGroupComplete(groupid, this.service.completedTasks) == false))
			{
				this.service.deleteLocalFile(rInfo, DropboxService.getInstance().getUserId());
				this.service.sendGroupMessage(-101, groupPath, 2, error);
			}
		}

		if(this.service.hasFreeSlot()){
			Logger.logInfo("start next");
			this.service.startNextDownload(this.fileId);
		}
	}
}
