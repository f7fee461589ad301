/*
 * On confirming a delete, this dismisses the dialog and, if the network is up, sends a modify
 * message. It then removes the scan's file or folder from local storage and its database row, asks
 * the cloud to remove it by title when removeFromCloud is set, and reloads the full document list.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.CloudRemoveTask;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

class ScanToCloudDeleteListener implements DialogInterface.OnClickListener {

	final ScanToCloudMainActivity activity;
	
	private final PhotoRowItem2 item;
	private final String fileName;
	private final long documentId;
	private final boolean removeFromCloud;
	
	ScanToCloudDeleteListener(ScanToCloudMainActivity activity, 
			                  PhotoRowItem2 item, 
			                  String fileName, 
			                  long documentId,
			                  boolean removeFromCloud) {
		this.activity = activity;
		this.item = item;
		this.fileName = fileName;
		this.documentId = documentId;
		this.removeFromCloud = removeFromCloud;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
		
		if(NetworkUtils.isNetworkAvailable(activity)) {
		  new SendMessageTask(activity).execute("MobileOffice", 
				  			"SCAN", "Modify", "NORMAL", 
				  			"", "", "", "");
	    }
		
		String imagePath = "";
			
		// A path of "0" makes the file be looked up under the directory from buildDefaultPath
		// instead of scanRootDir; fileName is appended to either without adding a separator.
		if (!item.getPath().equals("0")) {
		     imagePath = activity.scanRootDir+fileName;
		}else {
			 imagePath = StorageUtil.buildDefaultPath(111) + fileName;
		}
		Logger.logDebugWithTag("BizProductivityTools","delete: " + imagePath);
		File file=new File(imagePath);
		// deleteRecursively is used so a folder is removed along with its contents; if the path
		// does not exist, deletion is skipped and the database row is still removed.
		if(file.exists())
		  StorageUtil.deleteRecursively(file);
		activity.scanDocumentManager.deleteScanInDB(documentId);
		
		if (removeFromCloud) {
			CloudRemoveTask task = new CloudRemoveTask(activity);				
			// Cloud removal identifies the document by the item's title and the current user id.
			task.start(10001,
                      item.getTitle(),
                      activity.currentUserId);
		}

		// A null filter reloads every document, so the deleted one drops out of the list.
		activity.loadScanDocuments(null);
	}

}
