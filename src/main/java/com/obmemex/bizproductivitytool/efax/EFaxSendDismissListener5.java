/*
 * Dialog button handler that dismisses its dialog on the send screen for any button and does
 * nothing else.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class EFaxSendDismissListener5 implements DialogInterface.OnClickListener {

    final EFaxSendActivity activity;

    EFaxSendDismissListener5(EFaxSendActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

	dialog.dismiss();

    }

}
