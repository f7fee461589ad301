package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

import java.io.File;
import java.io.IOException;

/**
 * This class is a listener to check account and network status and process save video action.
 *
 */
class VideoSaveCheckListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    VideoSaveCheckListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The clicked dialog and the save dialog are both closed before any check runs.
        dialog.dismiss();

        try {
            activity.dismissSaveDialog(true);

            // An account id of zero or less skips every network check and saves straight away with
            // the flag set to true.
            if (CloudUtil.getCurrentAccountId(activity) > 0) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (NetworkUtils.checkNetworkOrShowDialog(activity)
                            && NetworkUtils.isWifiConnected(activity)
                            && !NetworkUtils.isRoaming(activity)) {
                        activity.showRoamingSaveDialog();
                    } else {
                        // In this branch the save waits for the storage check, and
                        // VideoSaveRetryHandler acts on its result.
                        final StorageCheckTask storageTask = new StorageCheckTask(activity,
                                new VideoSaveRetryHandler(this));
                        storageTask.execute();
                    }
                } else {
                    // With no network, nothing is saved and only the no-network dialog is shown.
                    activity.showNoNetworkDialog(activity, null);
                }
            } else {
                activity.saveVideoToCloud(
                        new File(activity.getRealPathFromURI(activity.srcUri)), true);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
