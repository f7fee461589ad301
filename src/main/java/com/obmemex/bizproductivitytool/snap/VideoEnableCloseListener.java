package com.obmemex.bizproductivitytool.snap;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * This class is a listener to dismiss the dialogs and enable the save action menu item.
 *
 */
class VideoEnableCloseListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    private final Dialog dialog;

    VideoEnableCloseListener(final SnapVideoPreviewActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Both dialogs are closed; the passed one may be null, and the save item is re-enabled
        // only if it exists.
        dialog.dismiss();

        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        if (activity.saveMenuItem != null) {
            activity.saveMenuItem.setEnabled(true);
        }
    }
}
