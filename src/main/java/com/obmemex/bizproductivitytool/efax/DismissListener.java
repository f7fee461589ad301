package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

/**
 * Button handler that only dismisses; it does nothing with the activity.
 */
class DismissListener implements DialogInterface.OnClickListener {
    final IDDeFaxListActivity activity;

    DismissListener(IDDeFaxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
