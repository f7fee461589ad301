/*
 * Cancel handler set on SavingProgressHelper's progress dialog; it dismisses the dialog when it is
 * cancelled and does nothing more.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final SavingProgressHelper owner;

    DismissOnCancelListener(SavingProgressHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
