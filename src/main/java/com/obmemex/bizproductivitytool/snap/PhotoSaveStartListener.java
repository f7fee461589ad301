package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

/**
 * This class is a listener to start the storage check before saving the photo.
 *
 */
class PhotoSaveStartListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    PhotoSaveStartListener(final SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // A processing progress shows before the storage check starts.
        activity.showProgress(true, "Processing");

        // The handler is created here on the click thread, so the check result is delivered to
        // that thread's looper.
        final StorageCheckTask storageTask = new StorageCheckTask(activity,
                new PhotoSaveHandler(this));
        storageTask.execute();
    }
}
