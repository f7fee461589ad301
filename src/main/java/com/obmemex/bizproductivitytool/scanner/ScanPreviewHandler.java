/*
 * Acts on a cloud storage check result delivered as a message: a "value" of "true" starts
 * ScanPreviewSaveTask with false, and any other or missing value shows the no-cloud-memory dialog;
 * unlike the other two handlers, it leaves navigating unchanged.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ScanPreviewHandler extends Handler {
	    
    final ScanPreviewActivity activity;
    
    ScanPreviewHandler(ScanPreviewActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        String result = bundle.getString("value");
        if(result != null && result.equals("true")){
            new ScanPreviewSaveTask(activity).execute(String.valueOf(false));
        } else {
            activity.showNoCloudMemoryDialog();
        }
    }
	    
}
