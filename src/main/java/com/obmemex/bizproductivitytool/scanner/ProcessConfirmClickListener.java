package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

/**
 * Confirm handler on the image-processing screen: it dismisses the dialog, calls backToPreview,
 * then finishes the activity.
 */
class ProcessConfirmClickListener implements DialogInterface.OnClickListener {

    final ProcessImageActivity activity;


    ProcessConfirmClickListener(ProcessImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.backToPreview();
        activity.finish();
    }
}
