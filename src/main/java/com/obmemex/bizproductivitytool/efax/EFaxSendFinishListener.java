/*
 * Dialog button handler that closes the whole send screen by finishing EFaxSendActivity, whatever
 * button index is passed.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class EFaxSendFinishListener implements DialogInterface.OnClickListener {

	final EFaxSendActivity activity;

	EFaxSendFinishListener(EFaxSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		activity.finish();

	}

}
