/*
 * Closes the dialog whose button was pressed and does nothing else, leaving the activity's state
 * untouched.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final SettingsFragmentActivity activity;

	CancelClickListener(SettingsFragmentActivity subActivity) {
		this.activity = subActivity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
	}
}
