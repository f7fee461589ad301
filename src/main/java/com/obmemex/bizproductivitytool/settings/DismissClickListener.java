/*
 * Closes the dialog whose button was pressed and makes no other change to the activity.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final SettingsFragmentActivity activity;

	DismissClickListener(SettingsFragmentActivity subActivity) {
		this.activity = subActivity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
	}
}
