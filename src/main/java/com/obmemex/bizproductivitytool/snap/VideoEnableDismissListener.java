package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

/**
 * This class is a listener to enable the save action menu item and dismiss the dialog.
 *
 */
class VideoEnableDismissListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    VideoEnableDismissListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The menu item may not exist yet, so it is re-enabled only when present; the dialog is
        // dismissed either way.
        if (activity.saveMenuItem != null) {
            activity.saveMenuItem.setEnabled(true);
        }

        dialog.dismiss();
    }
}
