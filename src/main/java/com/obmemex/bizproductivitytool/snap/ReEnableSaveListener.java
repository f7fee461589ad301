/*
 * Dialog button that closes the dialog and turns the save menu item back on, if the activity has
 * captured one.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

class ReEnableSaveListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    ReEnableSaveListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.saveMenuItem != null) {
            activity.saveMenuItem.setEnabled(true);
        }
    }
}
