/*
 * Receives the storage check result started by ScanPreviewSaveListener. "true" clears navigating
 * and saves with false through ScanPreviewSaveTask; any other or missing value shows the
 * no-cloud-memory dialog.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ScanPreviewSaveHandler extends Handler {
		
	final ScanPreviewSaveListener listener;
	
	ScanPreviewSaveHandler(ScanPreviewSaveListener listener) {
		this.listener = listener;
	}


    @Override
    public void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	Bundle bundle = msg.getData();
    	String result = bundle.getString("value");
    	if(result != null && result.equals("true")){
    		listener.activity.navigating = false;
    		ScanPreviewSaveTask saveTask = new ScanPreviewSaveTask(listener.activity);
		    saveTask.execute(String.valueOf(false));
    	} else {
    		listener.activity.showNoCloudMemoryDialog();
    	}
    }
	
}
