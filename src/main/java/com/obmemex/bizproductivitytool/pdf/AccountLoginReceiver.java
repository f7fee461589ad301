package com.obmemex.bizproductivitytool.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;

/** The Class Account Login Receiver.
 *
 */
class AccountLoginReceiver extends BroadcastReceiver
{
    final BrowseCloudPDF activity;

    /**
     * Instantiates a new account login receiver.
     *
     * @param browseCloudPDF the browse cloud pdf
     */
    AccountLoginReceiver(BrowseCloudPDF browseCloudPDF)
    {
        activity = browseCloudPDF;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing login result extra reads as 0, the success value, so it also opens
        // pendingFileName in the editor; only the login that checkTermsAndConditions started (it sets
        // tncUrl) does, not another login ending while this screen listens. Any other status shows
        // the login error, formatted with accountName.
        int status = intent.getIntExtra(AppConstants.EXTRA_LOGIN_STATUS, 0);

        if (status == 0)
        {
            if (activity.tncUrl != null)
            {
                new OpenEditorTask(activity, activity, activity.pendingFileName).execute();
                activity.tncUrl = null;
            }
        }
        else
        {
            String msg = activity.getResources().getString(R.string.account_login_error_msg);

            Toast.makeText(activity, String.format(msg, activity.tncUrl),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
