package com.obmemex.bizproductivitytool.cloudlogin;

import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.TimerTask;

/**
 * Periodic task that starts a schedule sync while an account is signed in.
 */

class SyncTimerTask extends TimerTask {
    /**
     * instance of SyncScheduler
     */
    final SyncScheduler owner;

    /**
     * @param parent the scheduler that owns this task
     */
    SyncTimerTask(final SyncScheduler parent) {
        super();
        this.owner = parent;
    }

    /**
     * Runs on the Timer thread. The serial executor keeps sync runs from overlapping; if one takes
     * over a minute, the next waits behind it.
     */
    @Override
    public void run() {
        Logger.logWarningWithTag("BizProductivityTools","TimerTask start ");
        long accountId = CloudUtil.getCurrentAccountId(owner.appContext);
        // Skip unless the account id is above zero.
        if (accountId>0){
            new ScheduleSyncTask(owner.appContext).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, null);
        }
    }
}
