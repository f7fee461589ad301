/*
 * Dismiss-only button listener used by showNoInternalMemoryDialog; it behaves the same as
 * NoInternalMemoryAlertListener.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.DialogInterface;

class NoInternalMemoryListener implements DialogInterface.OnClickListener {
    NoInternalMemoryListener() {
    }
    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.dismiss();

    }
}
