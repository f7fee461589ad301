/*
 * Button handler for send-screen dialogs that only dismisses the dialog, unlike
 * CloseDialogListener, which also calls pdfReader.release().
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final EFaxSendActivity activity;

    DismissDialogListener(EFaxSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
