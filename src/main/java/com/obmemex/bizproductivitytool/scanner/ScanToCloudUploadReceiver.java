/*
 * Reports the outcome of a cloud upload broadcast with a short toast, a success message for a
 * positive result and a failure message otherwise, and then reloads the full document list.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class ScanToCloudUploadReceiver extends BroadcastReceiver {

	final ScanToCloudMainActivity activity;
	
	ScanToCloudUploadReceiver(ScanToCloudMainActivity activity) {
		this.activity = activity;
	}
    @Override
    public void onReceive(Context context,Intent in) {
        // A failed upload is sent as -1, and a missing extra reads as 0; both count as failed.
        long result = in.getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0L);
        // Only values above 0 count as success, so 5 succeeds while 0 or -1 fails.
        if(result > 0L){
        	Logger.logWarningWithTag("BizProductivityTools", "upload success!");
        	Toast.makeText(context,
        			activity.getResources().getString(R.string.action_upload_from_cloud_success), 
        			Toast.LENGTH_SHORT).show();
        }else{
            Logger.logWarningWithTag("BizProductivityTools", "upload failed!");
            Toast.makeText(context, 
            		activity.getResources().getString(R.string.action_upload_from_cloud_fail),
            		Toast.LENGTH_SHORT).show();
        }

        // The list reloads after either outcome, with no search filter applied.
        activity.loadScanDocuments(null);
    }
}
