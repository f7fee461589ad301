package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

/**
 * This class is a listener to dismiss the dialog.
 *
 */
class SnapMainDismissListener implements DialogInterface.OnClickListener {
    final SnapMainActivity activity;

    SnapMainDismissListener(final SnapMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Closes the dialog without changing any activity state.
        dialog.dismiss();
    }
}
