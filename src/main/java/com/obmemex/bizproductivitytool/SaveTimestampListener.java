/*
 * Dialog button listener that dismisses the dialog and starts a CloudLoginTask3 for the stored
 * account, unless a login is already in progress. It then saves the current time as the roaming
 * time in preferences.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask3;
import com.obmemex.bizproductivitytool.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

class SaveTimestampListener implements DialogInterface.OnClickListener {
    final TopActivity activity;
    private final long accountId;
    private final String userId;
    private final String userName;
    private final String password;

    SaveTimestampListener(TopActivity top, long accountId, String userId,
            String userName, String password) {
        activity = top;
        this.accountId = accountId;
        this.userId = userId;
        this.userName = userName;
        this.password = password;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        // Testing and setting loginInProgress before starting the task stops a second click from
        // launching another login while the flag stays true.
        if (!activity.loginInProgress) {
            activity.loginInProgress = true;
            (new CloudLoginTask3(activity, activity.handler, accountId, userId, userName, password,
                    true, null)).start();
        }
        // Saved on every click, even when no new login started. The format gives local time to the
        // second.
        String s = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                .format(new Date());
        PreferenceStore.saveRoamingTime(activity, s);
    }
}
