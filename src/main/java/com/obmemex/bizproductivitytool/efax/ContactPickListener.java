/*
 * Opens ContactActivity from the send screen so a fax number can be picked from contacts.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.Intent;
import android.view.View;

import com.obmemex.bizproductivitytool.util.Logger;

class ContactPickListener implements View.OnClickListener {
    final EFaxSendActivity activity;

    ContactPickListener(EFaxSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Logger.logDebug("Efax Send - Select from Contact");
        Intent it = new Intent(this.activity, ContactActivity.class);
        // The chosen number comes back to the send activity's onActivityResult with request code
        // 1510.
        this.activity.startActivityForResult(it, 1510);

    }
}
