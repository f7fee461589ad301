/*
 * Handles a dialog button by setting the activity's aboutShown flag back to false, then closing
 * the dialog.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.DialogInterface;

class ClearFlagClickListener implements DialogInterface.OnClickListener {

	final SettingsFragmentActivity activity;

	ClearFlagClickListener(SettingsFragmentActivity subActivity) {
		this.activity = subActivity;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		activity.aboutShown = false;
		dialog.dismiss();
	}

}
