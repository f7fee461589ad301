/*
 * Reacts to the login-status broadcast. A zero status after a login started from the account list
 * resets the activity's login flags and opens BrowseCloudPDF; any other status shows a toast
 * naming the default account.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;

class LoginResultReceiver extends BroadcastReceiver {
    final PDFBorwsingMainActivity activity;
    
    LoginResultReceiver(PDFBorwsingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so it counts as success.
        final int login_result = intent.getIntExtra(AppConstants.EXTRA_LOGIN_STATUS, 0);
        if (login_result == 0) {
        	// login success
        	if (activity.loginAttempted) {
        		activity.receiverRegistered = false;
        		activity.loginAttempted = false;
        		final Intent intentToLaunch = new Intent(activity, BrowseCloudPDF.class);
        		activity.startActivity(intentToLaunch);
        	} else if (activity.exitRequested) {
        		activity.finish();
        	}
        } else {
            // defaultAccountName fills the format placeholder in the error string.
            Toast.makeText(activity, 
            		String.format(activity.getResources().getString(R.string.account_login_error_msg), activity.defaultAccountName),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
