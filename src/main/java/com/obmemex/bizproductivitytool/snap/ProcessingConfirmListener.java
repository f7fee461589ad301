/*
 * Dialog button that shows the spinner and calls exportPdf(true), without dismissing the dialog or
 * touching the save menu item.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

class ProcessingConfirmListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    ProcessingConfirmListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgress(true, "Processing");
        activity.exportPdf(true);
    }
}
