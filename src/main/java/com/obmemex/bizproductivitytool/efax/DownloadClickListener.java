/*
 * Button handler that calls openFax on the main activity with the list position captured when the
 * listener was created. It does not check which button was pressed.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.Logger;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final EFaxMainActivity activity;
    private final int position;

    DownloadClickListener(EFaxMainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.logWarningWithTag("pdf", "->download from cloud");

        // The position is the one captured when the dialog was built.
        this.activity.openFax(this.position);
    }
}
