/*
 * Dialog button handler that makes the account in the selected list row the default account. It
 * flags the activity as awaiting a login result, then passes that account's details to
 * CloudUtil.setupDefaultAccount.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.util.CloudUtil;

import java.util.HashMap;

class AccountSaveClickListener implements DialogInterface.OnClickListener {

	final ScanBorwsingMainActivity activity;
	private final HashMap selected_item;

	AccountSaveClickListener(ScanBorwsingMainActivity activity, HashMap accountMap) {
		this.activity = activity;
		this.selected_item = accountMap;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Set before setup starts so that LoginResultReceiver, on a success status, opens the
		// cloud browser instead of treating the login as unrequested.
		activity.pendingLogin = true;
		AccountItem accItem = (AccountItem) selected_item.get("account_item");
		CloudUtil.setupDefaultAccount(activity, accItem.getAccountId(), accItem.getAccount(), accItem.getExtra(), accItem.getSubtitle(), accItem.getCloudType());
	}
}
