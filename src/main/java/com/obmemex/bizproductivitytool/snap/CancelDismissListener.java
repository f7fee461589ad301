/*
 * Button listener for SnapPhotoPreviewActivity dialogs whose click only dismisses the dialog it is
 * attached to.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    CancelDismissListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
