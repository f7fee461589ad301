/*
 * Dialog button that starts PDF processing with an upload. It shows a spinner and runs
 * StorageCheckTask, which reports back to a ToPdfCallback bound to the same activity.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

class ProcessAndUploadListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    ProcessAndUploadListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SnapPhotoPreviewActivity iPPA = activity;
        // Progress is shown before the asynchronous storage check.
        iPPA.showProgress(true, "Processing");

        // The dialog is neither dismissed nor the save item disabled here, unlike
        // ProcessOnConfirmListener.
        ToPdfCallback processAndUploadCallBack = new ToPdfCallback(activity);
        new StorageCheckTask(activity, processAndUploadCallBack).execute();
    }
}
