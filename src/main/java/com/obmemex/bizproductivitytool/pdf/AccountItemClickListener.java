/*
 * Handles taps on the account list of PDFBorwsingMainActivity. The first row opens local storage,
 * and any other row starts a browser login for its AccountItem once the network checks pass.
 * Before each login it sets the activity's loginAttempted flag, which LoginResultReceiver reads to
 * decide whether a successful login opens BrowseCloudPDF.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

import java.util.HashMap;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The activity whose flags this listener sets and whose dialogs it shows.
     */
    final PDFBorwsingMainActivity activity;
    
    AccountItemClickListener(PDFBorwsingMainActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long identifier) {
        @SuppressWarnings("unchecked")
		final HashMap<String, Object> node = (HashMap<String, Object>)parent.getItemAtPosition(position);
        // Row 0 is handled before the map is read, so its map need not hold an "account_item"
        // entry.
        if (position == 0) {
        	// local storage - regardless roaming or not
        	final Intent intentToLaunch = new Intent(activity, PDFLocalStorageActivity.class);
    		activity.startActivity(intentToLaunch);
        } else {
        	final AccountItem item = (AccountItem)node.get("account_item");
            // Rows whose subtitle is null or empty are ignored, and the tap does nothing.
            if (null != item.getSubtitle() && !"".equals(item.getSubtitle())) {
                // With no network only the no-connection dialog appears, and loginAttempted is
                // left unchanged.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                	// Off Wi-Fi, roaming allowed logs in at once and not allowed shows the roaming
                	// dialog first. On Wi-Fi, or when the network check fails, the login still starts.
                	if (NetworkUtils.checkNetworkOrShowDialog(activity) && !NetworkUtils.isWifiConnected(activity)) {
                		if (NetworkUtils.isRoamingAllowed(activity)) {//is roaming
                			// Set before the login starts, so the success broadcast handled by
                			// LoginResultReceiver opens the cloud PDF browser instead of being
                			// ignored.
                			activity.loginAttempted = true;
                			CloudUtil.setupBrowserAccount(
                					activity, 
                					item.getAccountId(), 
                					item.getAccount(), 
                					item.getExtra(), 
                					item.getSubtitle(), 
                					item.getCloudType());
                		} else {//not in roaming
                			// The whole row map is handed over, not just the AccountItem, and
                			// loginAttempted is not set on this path.
                			activity.showRoamingDialog(node);
                		}
                	} else {
                		activity.loginAttempted = true;
                		CloudUtil.setupBrowserAccount(
                				activity, 
                				item.getAccountId(), 
                				item.getAccount(), 
                				item.getExtra(), 
                				item.getSubtitle(), 
                				item.getCloudType());
                	}
                } else {
                    NetworkUtils.showNoConnectionDialog(activity, null);
                }
            }
        }
	}
}
