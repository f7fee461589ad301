/*
 * Confirms a request to cancel the download of the snap at path. It asks the activity to cancel,
 * then replaces SnapMainActivity's static downloadProgressDialog with a new progress dialog.
 * CancelDownloadReceiver later dismisses that dialog when the cancel result arrives.
 */
package com.obmemex.bizproductivitytool.snap;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;

class ConfirmDownloadClickListener implements DialogInterface.OnClickListener {

    final SnapMainActivity activity;
    
    private String path;

    public ConfirmDownloadClickListener(   SnapMainActivity activity,String path){
        this.activity= activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelDownloadSnapFile(path);

        SnapMainActivity.downloadProgressDialog = new ProgressDialog(activity);
        SnapMainActivity.downloadProgressDialog.setMessage(activity.getResources().getString(R.string.progress_cancel_dialog_downloading));
        SnapMainActivity.downloadProgressDialog.setIndeterminate(false);
        // Because the dialog is not cancelable, the user cannot close it; it stays up until a
        // receiver dismisses it.
        SnapMainActivity.downloadProgressDialog.setCancelable(false);
        SnapMainActivity.downloadProgressDialog.show();
    }
}
