/*
 * Saves the document from a dialog button, choosing the path by account and network state. With a
 * current account id above 0 and ACCOUNT_DIR not "/", the save goes through a storage check whose
 * result SaveTaskHandler handles. A missing network, or being off Wi-Fi with roaming not allowed,
 * shows its own dialog instead. In every other case saveDocument(true) runs directly.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;
import android.os.Handler;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

class SaveClickListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new save click listener.
     * 
     * @param parent the parent
     */
    SaveClickListener(final PDFEditingActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.showProgressDialog("Save");

        if (CloudUtil.getCurrentAccountId(activity) > 0
                && !AppConstants.ACCOUNT_DIR.equals("/"))
        {
            if (NetworkUtils.isNetworkAvailable(activity))
            {
                if (NetworkUtils.checkNetworkOrShowDialog(activity)
                        && !NetworkUtils.isWifiConnected(activity)
                        && !NetworkUtils.isRoamingAllowed(activity))
                    activity.showRoamingSaveDialog();
                else
                {
                    Handler h = new SaveTaskHandler(this);
                    new StorageCheckTask(activity, h).execute();
                }
            }
            else
                activity.showNoNetworkDialog(activity, null);
        }
        else
        {
            activity.saveDocument(true);
            activity.receiverRegistered = false;
        }

        // The dialog is dismissed on every branch, after the progress dialog has been shown.
        dialog.dismiss();
    }
}
