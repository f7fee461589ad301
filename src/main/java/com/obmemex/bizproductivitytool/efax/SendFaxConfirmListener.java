/*
 * Confirm-button handler that starts sending by passing sendFax the menu item, phone number and
 * file name fixed when the listener was built. The clicked button index is not used.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.util.Logger;

class SendFaxConfirmListener implements DialogInterface.OnClickListener {
    final EFaxSendActivity activity;
    private final MenuItem menuItem;
    private final String phoneNumber;
    private final String fileName;

    SendFaxConfirmListener(EFaxSendActivity activity, MenuItem item, String phoneNumber,
            String fileName) {
        this.activity = activity;
        this.menuItem = item;
        this.phoneNumber = phoneNumber;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.logWarningWithTag("fax", "->send fax");
        this.activity.sendFax(this.menuItem, this.phoneNumber, this.fileName);

    }
}
