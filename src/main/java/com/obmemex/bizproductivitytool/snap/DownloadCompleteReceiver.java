/*
 * Handles the download-finished broadcast for SnapMainActivity. It closes the shared static
 * progress dialog, then either reports failure or opens the downloaded item. The item comes from
 * the activity's pendingItem, not from the intent, and the id extra signals failure only through
 * -1. When downloadCancelled is set, the failure toast is skipped once and the flag is reset.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;

/**
 * Receives results of asynchronously downloading individual snap photos.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {

	final SnapMainActivity activity;
	
	DownloadCompleteReceiver(SnapMainActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if ( SnapMainActivity.downloadProgressDialog != null && SnapMainActivity.downloadProgressDialog.isShowing()) {
            SnapMainActivity.downloadProgressDialog .dismiss();
        }
        long id = intent.getLongExtra(AppConstants.EXTRA_FILE_ID, 0);
        // Failure means a null pendingItem or an id of -1; a missing extra gives 0, which counts
        // as success when pendingItem is set.
        if(activity.pendingItem == null||id==-1){
            if(activity.downloadCancelled){
                activity.downloadCancelled = false;
            }else {
                Toast.makeText(context,activity.getResources().getString(R.string.action_download_from_cloud_fail), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String filePath =  activity.pendingItem.getTitle();
        long fileId = activity.pendingItem.getId();        
        activity.loadSnapList(null);
        // openingFile is set when the user chooses open on an undownloaded item in
        // SnapItemClickListener, and it routes to openDownloadedFile; otherwise openSnapFile gets
        // the title, the id and 0.
        if (activity.openingFile) {

        	activity.openDownloadedFile(filePath);
        } else {
        	activity.openSnapFile( filePath, fileId, 0);
        }
        
    }
}
