/*
 * Dialog button for SnapPhotoPreviewActivity that shows the spinner and runs StorageCheckTask. The
 * check's answer goes to an UploadResultHandler, which reaches the activity through this
 * listener's activity field.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

class UploadConfirmListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    UploadConfirmListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgress(true, "Processing");
        // The handler is built inside a dialog click, so it is bound to the main thread's Looper
        // and its result runs on the UI thread.
        UploadResultHandler uploadResultHandler = new UploadResultHandler(this);
        new StorageCheckTask(activity, uploadResultHandler).execute();
    }
}
