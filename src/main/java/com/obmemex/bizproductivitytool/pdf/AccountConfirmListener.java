/*
 * Dialog confirm listener that marks a login attempt on the browsing activity, then sets up the
 * cloud account described by the AccountItem stored under "account_item" in the given map.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.util.CloudUtil;

import java.util.HashMap;

class AccountConfirmListener implements DialogInterface.OnClickListener {
    final PDFBorwsingMainActivity activity;

    private final HashMap accountMap;

    AccountConfirmListener(PDFBorwsingMainActivity browsingActivity, HashMap item) {
        activity = browsingActivity;
        accountMap = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before the account setup call, which is handed the same activity.
        activity.loginAttempted = true;

        AccountItem account = (AccountItem) accountMap.get("account_item");
        CloudUtil.setupBrowserAccount(activity,
                account.getAccountId(),
                account.getAccount(),
                account.getExtra(),
                account.getSubtitle(), account.getCloudType());
    }
}
