/*
 * Dialog button that disables the save item, closes the dialog, shows the spinner and then calls
 * exportPdf(true).
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

class ProcessOnConfirmListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    ProcessOnConfirmListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The save item is disabled first so it can't be chosen again while the export runs; it is
        // skipped if it was never captured.
        if (activity.saveMenuItem != null) {
            activity.saveMenuItem.setEnabled(false);
        }
        dialog.dismiss();
        activity.showProgress(true, "Processing");
        activity.exportPdf(true);
    }
}
