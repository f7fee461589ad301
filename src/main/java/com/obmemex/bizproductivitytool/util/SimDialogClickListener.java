/*
 * Handles the OK button of the SIM warning dialog by asking the receiver to exit, passing the
 * context captured at construction; the dialog and which button was pressed are ignored.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.Context;
import android.content.DialogInterface;

class SimDialogClickListener implements DialogInterface.OnClickListener {
	final SimStateReceive receiver;
	private final Context context;

	SimDialogClickListener(SimStateReceive receiver, Context context) {
		super();
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		receiver.exitApp(context);
	}
}
