/*
 * Handles a tap on a row's cloud icon and acts only on rows in state 0. It needs a network, shows
 * the progress dialog, then requires a stored cloud account and an account directory other than
 * "/". Roaming on mobile data without permission shows the roaming dialog. Otherwise
 * StorageCheckTask runs, and AccountCheckHandler turns its answer into finishUpload or the
 * no-memory dialog.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.view.View;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

class CloudIconClickListener implements View.OnClickListener {
    final CloudFileAdapter adapter;
    private final PhotoRowItem2 item;

    CloudIconClickListener(CloudFileAdapter adapter, PhotoRowItem2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    public void onClick(View view) {
        if (item.getState() == 0) {
            // Checked before the progress dialog opens, so an offline tap leaves no dialog to
            // dismiss.
            if (!NetworkUtils.isNetworkAvailable(adapter.context)) {
                NetworkUtils.showNoConnectionDialog(adapter.context, null);
                return;
            }

            adapter.showProgressDialog();

            Logger.logDebug("Constants.ACCOUNT_DIR = "
                    + AppConstants.ACCOUNT_DIR);

            Logger.logWarning("************** userId ["
                    + item.getPath().equals("0") + "]cloud id ["
                    + CloudUtil.getCurrentAccountId(adapter.context)

                    + " default account id ["
                    + CloudUtil.getAccountId(adapter.context)


                    + "] Constants.ACCOUNT_DIR ["
                    + AppConstants.ACCOUNT_DIR + "]");

            // Uploading needs a stored cloud account and a configured account directory
            final boolean hasCloudAccount = adapter.context
                    .getSharedPreferences("com.alrarex.cloudstorage", 0)
                    .getString("account", null) != null;
            // Besides the stored account, one of three must hold: the path is not "0", the current
            // account id is above 0, or the account id is not "0".
            if (hasCloudAccount
                    && (!item.getPath().equals("0")
                    || CloudUtil.getCurrentAccountId(adapter.context) > 0
                    || !CloudUtil.getAccountId(adapter.context).equals("0"))
                    && !AppConstants.ACCOUNT_DIR.equals("/")) {
                if (NetworkUtils.isNetworkAvailable(adapter.context)) {
                    // Roaming on mobile data, when the setting does not allow it, asks for
                    // confirmation first; otherwise cloud storage is checked, then the upload runs.
                    if (NetworkUtils.isMobileNetwork(adapter.context)
                            && NetworkUtils.isRoaming(adapter.context)
                            && !NetworkUtils.isRoamingAllowed(adapter.context)) {
                        adapter.showRoamingDialog(item);
                    } else {

                        AccountCheckHandler accountCheckHandler = new AccountCheckHandler(
                                this, item);
                        StorageCheckTask task = new StorageCheckTask(
                                adapter.context, accountCheckHandler);
                        task.execute();
                    }
                } else {
                    // The progress dialog opened above is closed before the no-connection dialog
                    // appears.
                    if (CloudFileAdapter.progressDialog != null) {
                        CloudFileAdapter.progressDialog.dismiss();
                    }
                    NetworkUtils.showNoConnectionDialog(adapter.context, null);

                }
            } else {
                // showNoAccountDialog closes the progress dialog before offering account settings.
                adapter.showNoAccountDialog();
            }
        }

    }
}
