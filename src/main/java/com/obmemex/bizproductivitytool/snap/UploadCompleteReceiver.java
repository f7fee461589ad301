/*
 * Handles the upload-finished broadcast for SnapMainActivity using the file id extra. A non-zero
 * id reloads the list with loadSnapList(null), while zero, including a missing extra, shows a
 * toast instead. In both cases the shared static progressDialog is dismissed if it is showing.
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
 * Receives results of asynchronously uploading individual snap photos.
 */
class UploadCompleteReceiver extends BroadcastReceiver {

	final SnapMainActivity activity;
	
	UploadCompleteReceiver(SnapMainActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        long fileId = intent.getLongExtra(AppConstants.EXTRA_FILE_ID, 0);
        // Here 0 marks failure, so any other id, -1 included, takes the success branch.
        if (fileId != 0) {
            Logger.logDebugWithTag("BizProductivityTools", "received: " + fileId+", update success");
            if (SnapMainActivity.progressDialog != null && SnapMainActivity.progressDialog.isShowing()) {
                SnapMainActivity.progressDialog.dismiss();
            }
            activity.loadSnapList(null);

        } else {

            if (SnapMainActivity.progressDialog != null && SnapMainActivity.progressDialog.isShowing()) {
                SnapMainActivity.progressDialog.dismiss();
            }
            
            Resources res=activity.getResources();
            Toast.makeText(context, res.getString(R.string.progress_cancel_dialog_uploading), Toast.LENGTH_SHORT).show();
            
        }
    }
}
