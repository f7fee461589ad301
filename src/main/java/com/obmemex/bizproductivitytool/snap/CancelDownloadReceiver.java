/*
 * Handles the broadcast that reports the result of cancelling a snap download, and uses the file
 * id extra to choose between refreshing the list and reporting failure. It first clears the
 * activity's openingFile flag. It then acts on SnapMainActivity's static downloadProgressDialog,
 * which ConfirmDownloadClickListener creates and shows when the user confirms a cancel.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

/**
 * Receives request to cancel asynchronously downloading individual snap photos.
 */
class CancelDownloadReceiver extends BroadcastReceiver {

	final SnapMainActivity activity;
	
	CancelDownloadReceiver(SnapMainActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logWarningWithTag("pdf"," **** " + "cancel_download_receiver" + " ***");
        // A missing extra yields 0, which takes the first branch; only an explicit -1 reaches the
        // failure branch.
        long fileId = intent.getLongExtra(AppConstants.EXTRA_FILE_ID, 0);
        Logger.logDebugWithTag("pdf"," **** " + "fileID="+fileId + "****");
        activity.openingFile = false;
        // Any id other than -1 counts as a finished cancel, so the list is reloaded with
        // loadSnapList(null) and the progress dialog is closed.
        if (fileId != -1) {        	
            activity.loadSnapList(null);
            if (SnapMainActivity.downloadProgressDialog != null && SnapMainActivity.downloadProgressDialog.isShowing()) {
                SnapMainActivity.downloadProgressDialog.dismiss();
            } 

        } else {
            if (SnapMainActivity.downloadProgressDialog != null && SnapMainActivity.downloadProgressDialog.isShowing()) {

                SnapMainActivity.downloadProgressDialog.dismiss();
            }
            
            Resources res=activity.getResources();
            Toast.makeText(activity, res.getString(R.string.progress_cancel_dialog_download_fail), Toast.LENGTH_SHORT).show();

            // After the failure toast, showDownloadProgressDialog is called and the static dialog
            // is shown again, so download progress stays on screen.
            activity.showDownloadProgressDialog();
            SnapMainActivity.downloadProgressDialog.show();
        }
    }
}
