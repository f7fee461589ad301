/*
 * Handles a dialog button by dismissing the dialog, then calling the activity's onBackPressed,
 * which finishes it and moves the task back.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class DismissBackListener implements DialogInterface.OnClickListener {

	final TopActivity activity;

	DismissBackListener(final TopActivity activity) {
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		this.activity.onBackPressed();
	}
}
