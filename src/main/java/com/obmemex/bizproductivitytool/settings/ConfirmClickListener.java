/*
 * Handles a dialog's confirm button. It closes the dialog, then starts account setup for the
 * account's cloud type when a network is available, or shows the no-connection dialog when none
 * is.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.InitAccountTask;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final SettingsFragmentActivity activity;
	private final AccountInfo accountInfo;

	ConfirmClickListener(SettingsFragmentActivity subActivity, final AccountInfo accountInfo) {
		this.activity = subActivity;
		this.accountInfo = accountInfo;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		if (NetworkUtils.isNetworkAvailable(activity)) {
			activity.showProgressDialog();
			// activity.progressDialog is read only after showProgressDialog() has run, so the task
			// gets whatever dialog that call left in the field.
			new InitAccountTask(activity.getApplicationContext(), activity.progressDialog, accountInfo.getCloudType()).execute();
		} else {
			NetworkUtils.showNoConnectionDialog(activity, null);
		}
	}
}
