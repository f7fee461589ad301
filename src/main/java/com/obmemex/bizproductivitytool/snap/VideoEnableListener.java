package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

/**
 * This class is a listener to dismiss the dialog and enable the save action menu item.
 *
 */
class VideoEnableListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    VideoEnableListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is closed first, then the save item is re-enabled only if it exists.
        dialog.dismiss();

        if (activity.saveMenuItem != null) {
            activity.saveMenuItem.setEnabled(true);
        }
    }
}
