/*
 * Cancel handler of the roaming dialog: it only dismisses the dialog, so no storage check or
 * upload starts for that row.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.content.DialogInterface;

class RoamingCancelListener implements
        android.content.DialogInterface.OnClickListener {
    final CloudFileAdapter adapter;

    RoamingCancelListener(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
