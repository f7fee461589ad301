/*
 * Button handler that ends the send activity with finish() when clicked, without calling dismiss
 * on the dialog first.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final EFaxSendActivity activity;

    FinishActivityListener(EFaxSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
