/*
 * Checks the network state when the account dialog's Save button is pressed, before the fragment
 * processes the form. It keeps the dialog's widgets and the list position from showAccountDialog.
 * It passes them unchanged to either onDialogConfirm or showRoamingWarning, or shows the
 * no-connection dialog.
 */
package com.obmemex.bizproductivitytool.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.obmemex.bizproductivitytool.util.NetworkUtils;

class SaveAccountClickListener implements View.OnClickListener {
	final AccountManagerFragment fragment;
	private final EditText accountNameField;
	private final EditText passwordField;
	private final Spinner typeSpinner;
	private final CheckBox defaultCheckBox;
	/**
	 * The list position of the edited row, or -1 when the dialog adds an account.
	 */
	private final int accountId;
	private final Dialog dialog;
	SaveAccountClickListener(
			AccountManagerFragment fragment,
			final EditText accountNameField, final EditText passwordField,
			final Spinner typeSpinner, final CheckBox defaultCheckBox,
			final int accountId,  final Dialog dialog)
	{
		super();
		this.fragment= fragment;
		this.accountNameField= accountNameField;
		this.passwordField= passwordField;	
		this.typeSpinner= typeSpinner;
		this.defaultCheckBox=defaultCheckBox;
		this.accountId=accountId;
		this.dialog=dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Without a network only the no-connection dialog appears. The roaming check happens only
		// when checkNetworkOrShowDialog passes and Wi-Fi is not connected. Wi-Fi goes
		// straight to onDialogConfirm.
		if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
			// if not wifi
			if (NetworkUtils.checkNetworkOrShowDialog(fragment.getActivity())
					&& !NetworkUtils.isWifiConnected(fragment.getActivity())) {
				// When roaming is not allowed the user is asked first, and the form is not
				// submitted from here.
				if (NetworkUtils.isRoamingAllowed(fragment.getActivity())) {
					fragment.onDialogConfirm(accountNameField,
							passwordField, typeSpinner,
							defaultCheckBox, accountId, dialog);
				} else {
					fragment.showRoamingWarning(accountNameField,passwordField,
							typeSpinner, defaultCheckBox,accountId,dialog);
				}
			} else {
				fragment.onDialogConfirm(accountNameField,passwordField,
						typeSpinner, defaultCheckBox, accountId,dialog);
			}

		} else {
			NetworkUtils.showNoConnectionDialog(fragment.getActivity(), dialog);
		}

	}
}
