/*
 * Handles the login-status broadcast for the browse screen. Status 0, which is also the default
 * when the extra is missing, means success. On success, if a browse or default-account listener
 * set pendingLogin, it clears the flags and opens BrowseCloudScan with the activity's scan state;
 * otherwise it finishes the activity if back was pressed. Any other status clears isBackPressed
 * and shows a toast naming the default account.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class LoginResultReceiver extends BroadcastReceiver {

	final ScanBorwsingMainActivity activity;

	LoginResultReceiver(ScanBorwsingMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		int error = intent.getIntExtra(AppConstants.EXTRA_LOGIN_STATUS, 0);
		if (error == 0) {
			Logger.logWarningWithTag("BizProductivityTools", "****** login success ***");
			if (activity.pendingLogin) {
				activity.isRegistered = false;
				// Cleared before the screen starts, so a repeated success broadcast does not open
				// BrowseCloudScan a second time.
				activity.pendingLogin = false;
				Intent nextIntent = new Intent(activity, BrowseCloudScan.class);
				nextIntent.putExtra(AppConstants.KEY_SCAN_PATH, activity.scanPath);
				nextIntent.putExtra(AppConstants.KEY_UPLOAD_RESULT, activity.groupId);
				nextIntent.putParcelableArrayListExtra("photoRowItems", activity.photoRowItems);
				nextIntent.putExtra("edit_scan", activity.editScan);
				nextIntent.putExtra("IS_DEFAULT_APTH", activity.defaultPathFlag);
				nextIntent.putExtra("isSave", activity.isSave);
				nextIntent.putExtra("isEditPageChange", activity.isEditPageChange);
				nextIntent.putExtra("havedCopy", activity.havedCopy);
				activity.startActivity(nextIntent);
			} else {
				if (activity.isBackPressed) {
					activity.finish();
				}
			}

		} else {
			activity.isBackPressed = false;
			// The resource string serves as a format pattern, with defaultAccountName as its only
			// argument.
			Toast.makeText(activity, String.format(activity.getResources().getString(R.string.account_login_error_msg), activity.defaultAccountName), Toast.LENGTH_SHORT).show();
		}

	}
}
