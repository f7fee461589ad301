/*
 * Button listener that only dismisses its alert; DialogHelper.showNoInternalMemoryAlert attaches
 * it to the OK button.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.DialogInterface;

class NoInternalMemoryAlertListener implements DialogInterface.OnClickListener {
    NoInternalMemoryAlertListener() {
    }
    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}
