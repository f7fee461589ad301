/*
 * OK handler of the no-cloud-memory dialog: it only dismisses the dialog, and no upload starts.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.content.DialogInterface;

class NoCloudOkListener implements DialogInterface.OnClickListener {
    final CloudFileAdapter adapter;

    NoCloudOkListener(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
