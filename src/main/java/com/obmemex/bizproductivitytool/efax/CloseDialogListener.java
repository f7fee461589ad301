package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

/**
 * Cancel handler. It dismisses first, then calls pdfReader.release() and pdfDocument.b(), each only when
 * that field is non-null.
 */
class CloseDialogListener implements DialogInterface.OnClickListener {
    final EFaxSendActivity activity;

    CloseDialogListener(EFaxSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.activity.pdfReader != null) {
            this.activity.pdfReader.release();
        }
        if (this.activity.pdfDocument != null) {
            this.activity.pdfDocument.b();
        }

    }
}
