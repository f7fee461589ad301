/*
 * Disables the save menu item, closes the dialog, shows progress and saves the video found at the
 * activity's source URI, passing true as the second argument.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * This class is a listener to disable save action and start save video.
 *
 */
class VideoDisableSaveListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    VideoDisableSaveListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The menu item may be null; when present it is disabled so save cannot be picked again
        // during this save.
        if (activity.saveMenuItem != null) {
            activity.saveMenuItem.setEnabled(false);
        }

        dialog.dismiss();
        activity.showProgress(true);

        // An IOException from the path lookup or the save is logged with its message only.
        try {
            activity.saveVideoAndExit(
                    new File(activity.getPathFromUri(activity.srcUri)), true);
        } catch (final IOException e) {
            Logger.logInfoWithTag("BizProductivityTools", "Save snap photo exception : "
                    + e.getMessage());
        }
    }
}
