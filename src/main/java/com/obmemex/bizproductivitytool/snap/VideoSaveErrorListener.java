package com.obmemex.bizproductivitytool.snap;

import android.app.Dialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * This class is a listener to dismiss the dialogs and save the video.
 *
 */
class VideoSaveErrorListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    private final Dialog dialog;

    VideoSaveErrorListener(final SnapVideoPreviewActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Both the clicked dialog and the one passed in are closed; the passed one may be null.
        dialog.dismiss();

        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        try {
            // Progress shows only if the save returned; an IOException is logged with
            // its message only.
            activity.saveVideoAndExit(
                    new File(activity.getPathFromUri(activity.srcUri)), true);
            activity.showProgress(true);
        } catch (final IOException e) {
            Logger.logInfoWithTag("BizProductivityTools", "Save snap photo exception : "
                    + e.getMessage());
        }
    }
}
