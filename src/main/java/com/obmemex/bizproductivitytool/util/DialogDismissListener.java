/*
 * Button listener that closes the alert it is attached to and then, if one was given at
 * construction, a second dialog.
 */
package com.obmemex.bizproductivitytool.util;

import android.app.Dialog;
import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{

    private final Dialog dialog;

    DialogDismissListener(Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The dialog may be null: checkNetworkOrShowDialog passes null, so only the alert itself
        // closes.
        if (this.dialog != null)
        {
            this.dialog.dismiss();
        }
    }
}
