/*
 * Opens the scan preview for the group that a TempDataTask has just prepared, reading groupName,
 * groupId and fileUserId from that task.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Intent;

class OpenScanPreviewRunnable implements Runnable {

	final TempDataTask task;
	
	  OpenScanPreviewRunnable(TempDataTask tempdatatask) {
		  this.task = tempdatatask;
		
	}
	@Override
	public void run() {
		task.activity.receiversRegistered = false;
		Intent scanPreviewIntent = new Intent(task.activity,
				ScanPreviewActivity.class);
		scanPreviewIntent.putExtra("groupName", task.groupName);
		// fileUserId "0" means TempDataTask copied under the default path, so IS_DEFAULT_APTH is
		// 1; any other value gives 0.
		if (task.fileUserId.equals("0")) { 
			scanPreviewIntent.putExtra("IS_DEFAULT_APTH", 1); 
		} else {
			scanPreviewIntent.putExtra("IS_DEFAULT_APTH", 0); 
		}
		scanPreviewIntent.putExtra("groupId", task.groupId);
		task.activity.startActivityForResult(scanPreviewIntent, 0);
	}
}
