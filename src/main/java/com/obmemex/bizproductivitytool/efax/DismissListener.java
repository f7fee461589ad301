/*
 * Button handler for main-screen dialogs that only dismisses the dialog, leaving the selection and
 * list state unchanged.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final EFaxMainActivity activity;

    DismissListener(EFaxMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
