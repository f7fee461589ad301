/*
 * Cancel handler of the no-account dialog: it only dismisses the dialog, and the row stays as it
 * was.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.content.DialogInterface;

class NoAccountCancelListener implements DialogInterface.OnClickListener {
    final CloudFileAdapter adapter;

    NoAccountCancelListener(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
