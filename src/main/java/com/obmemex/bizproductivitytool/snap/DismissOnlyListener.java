/*
 * Button listener for SnapPhotoPreviewActivity dialogs; onClick does nothing beyond dismissing the
 * dialog that was clicked.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    DismissOnlyListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
