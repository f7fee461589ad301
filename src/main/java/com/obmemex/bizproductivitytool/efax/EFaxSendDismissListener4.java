/*
 * Dialog button handler for the send screen whose only action, for any button, is dismissing the
 * dialog.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class EFaxSendDismissListener4 implements DialogInterface.OnClickListener {

    final EFaxSendActivity activity;

    EFaxSendDismissListener4(EFaxSendActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

	dialog.dismiss();

    }

}
