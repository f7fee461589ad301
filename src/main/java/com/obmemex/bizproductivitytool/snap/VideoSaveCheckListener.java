/*
 * Decides how a confirmed video save proceeds: with no current account it saves directly; with an
 * account it needs a network, stops on mobile roaming unless roaming is allowed, and otherwise
 * runs a storage check whose result goes to VideoSaveRetryHandler.
 */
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
        // The clicked dialog closes and progress shows before any check runs.
        dialog.dismiss();

        try {
            activity.showProgress(true);

            // An account id of zero or below counts as no account, so the video is saved with no
            // network or storage check.
            if (CloudUtil.getCurrentAccountId(activity) > 0) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // The roaming dialog appears only when all three hold; a non-mobile connection
                    // goes straight to the storage check.
                    if (NetworkUtils.isMobileNetwork(activity)
                            && NetworkUtils.isRoaming(activity)
                            && !NetworkUtils.isRoamingAllowed(activity)) {
                        activity.showRoamingSaveDialog();
                    } else {
                        final StorageCheckTask storageTask = new StorageCheckTask(activity,
                                new VideoSaveRetryHandler(this));
                        storageTask.execute();
                    }
                } else {
                    // Without a network nothing is saved in this method.
                    activity.showNoNetworkDialog(activity, null);
                }
            } else {
                activity.saveVideoAndExit(
                        new File(activity.getPathFromUri(activity.srcUri)), true);
            }
        } catch (final IOException e) {
            // An IOException can arise only in the direct save branch, and it only prints its
            // stack trace.
            e.printStackTrace();
        }
    }
}
