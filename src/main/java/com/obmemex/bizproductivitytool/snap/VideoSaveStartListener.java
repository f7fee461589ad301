package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;

/**
 * This class is a listener to start the storage check before saving the video.
 *
 */
class VideoSaveStartListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    VideoSaveStartListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Progress shows before the storage check starts.
        activity.showProgress(true);

        // The handler is created here on the click thread, so the check result is delivered to
        // that thread's looper.
        final StorageCheckTask storageTask = new StorageCheckTask(activity,
                new VideoSaveHandler(this));
        storageTask.execute();
    }
}
