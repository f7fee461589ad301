/*
 * Routes taps in the browse list. Row 0 opens the local storage chooser, carrying the activity's
 * scan state as intent extras. Any other row starts a cloud login for that row's account,
 * depending on network and roaming checks. Setting pendingLogin before a login lets
 * LoginResultReceiver open BrowseCloudScan with the same scan state once the login succeeds.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

import java.util.HashMap;

class BrowseItemClickListener implements AdapterView.OnItemClickListener {

	final ScanBorwsingMainActivity activity;

	BrowseItemClickListener(ScanBorwsingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// The adapter's rows are maps holding the account under the key "account_item", and the
		// unchecked cast relies on that shape.
		@SuppressWarnings("unchecked")
		final HashMap<String, AccountItem> selected_item = (HashMap<String, AccountItem>) parent.getItemAtPosition(position);
		// Local browse
		if (position == 0) {
			Intent nextIntent = new Intent(activity, ScannerLocalStorageActivity.class);
			// These are the same extra keys LoginResultReceiver puts for BrowseCloudScan, so both
			// destinations receive identical scan state.
			nextIntent.putExtra(AppConstants.KEY_SCAN_PATH, activity.scanPath);
			nextIntent.putExtra(AppConstants.KEY_UPLOAD_RESULT, activity.groupId);
			nextIntent.putParcelableArrayListExtra("photoRowItems", activity.photoRowItems);
			nextIntent.putExtra("edit_scan", activity.editScan);
			nextIntent.putExtra("IS_DEFAULT_APTH", activity.defaultPathFlag);
			nextIntent.putExtra("isSave", activity.isSave);
			nextIntent.putExtra("isEditPageChange", activity.isEditPageChange);
			nextIntent.putExtra("havedCopy", activity.havedCopy);
			activity.startActivity(nextIntent);
		}
		// Cloud Browse
		else {
			final AccountItem accItem = (AccountItem) selected_item.get("account_item");
			// A row whose subtitle is null or empty does nothing: no login, no dialog.
			if (accItem.getSubtitle() != null && !accItem.getSubtitle().equals("")) {
				if (NetworkUtils.isNetworkAvailable(activity)) {
					// Check if network connected / enabled and Wi-Fi not connected
					if (NetworkUtils.checkNetworkOrShowDialog(activity) && !NetworkUtils.isWifiConnected(activity)) {
						// Start login, if Roaming
						if (NetworkUtils.isRoamingAllowed(activity)) {
							activity.pendingLogin = true;
							CloudUtil.setupBrowserAccount(activity, accItem.getAccountId(), accItem.getAccount(), accItem.getExtra(), accItem.getSubtitle(), accItem.getCloudType());
						} else // Show roaming Alert, if non-Roaming
						{
							// Without roaming permission the row map goes to the activity's
							// roaming alert instead of starting a login.
							activity.showRoamingAlert(selected_item);
						}
					} else {
						// Start login, if Wi-Fi is enabled and connected
						activity.pendingLogin = true;
						CloudUtil.setupBrowserAccount(activity, accItem.getAccountId(), accItem.getAccount(), accItem.getExtra(), accItem.getSubtitle(), accItem.getCloudType());
					}

				} else {
					// Display No-Network Exception Dialog, if no network connected
					NetworkUtils.showNoConnectionDialog(activity, null);
				}
			}
		}
	}

}
