/*
 * Dialog button listener that only dismisses its own dialog; the click does not use the stored
 * activity.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PDFBorwsingMainActivity activity;

    DismissClickListener(PDFBorwsingMainActivity browsingActivity) {
        activity = browsingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
