/*
 * Handles download broadcasts: loadState 3343 with file state 2 pauses that id through a
 * PauseTask. For every loadState it then deletes the record, and when its group has no records
 * left it resets Downloader.cancelled, deletes local files and, unless told otherwise, posts group
 * message 700. It ends by refilling download slots.
 */
package com.alrarex.dropbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrarex.dropbox.database.Downloader;
import com.alrarex.dropbox.database.Logger;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.TransferRecord;

class DownloadReceiver extends BroadcastReceiver {

	final BackgroundDownloadService service;
	DownloadReceiver(BackgroundDownloadService aService){
		service = aService;
	}
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		int loadState = intent.getIntExtra("loadState", 0);
		int fileLoadState = intent.getIntExtra("state_load", 0);
		long id = intent.getLongExtra("id", 0);
		long groupId = intent.getLongExtra("groupid", 0);
		Logger.logInfo("loadState=" + loadState);
		String groupPath = null;
		// Defaults to true, so the group message is posted unless the sender passes false.
		boolean isShow = intent.getBooleanExtra("isReturnMessage", true);
		switch (loadState) 
		{
			// pause a running download
			case 3343:
				if(fileLoadState == 2)
				{
					new PauseTask(service).execute(new Long[]{Long.valueOf(id)});
				}
				break;
			default:
				break;
		}
		// The record is read before deleteFile below because its type and destpath are needed
		// afterwards.
		TransferRecord info = TransferDatabase.getInstance(service).getTransferFile(id);
		if(info.fileType == 1001)
		{
			// E.g. "/a/MyScan/g/f.jpg" splits into "/a" and "g/f.jpg", giving "/a/MyScan/g";
			// without a second "/MyScan/" part or a further slash, groupPath stays null.
			String tempBasePath[] = info.destpath.split("/MyScan/");
			if (tempBasePath.length == 2 && tempBasePath[1].indexOf("/") >= 0)
			{
				String userBasePath = tempBasePath[1].substring(0, tempBasePath[1].indexOf("/"));
				groupPath = tempBasePath[0]+"/"+"MyScan"+"/"+userBasePath;
			}
		}
		else
			groupPath = info.destpath;
		//delete file from database
		TransferDatabase.getInstance(service).deleteFile(id);
		int count = TransferDatabase.getInstance(service).countByGroup(groupId);
		if((count == 0))
		{
			// Clears the static flag that makes DownloadTask skip its completion handling.
			Downloader.cancelled = false;
			service.deleteLocalFile(info, DropboxService.getInstance().getUserId());
			if (isShow == true)
			{
				service.sendGroupMessage(700, groupPath, 4, null);
			}
		}
		//refill free download slots
		service.fillSlots(5);
	}

}
