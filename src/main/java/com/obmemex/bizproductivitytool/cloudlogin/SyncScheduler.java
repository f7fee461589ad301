/*
 * Keeps a single scheduler whose start() runs SyncTimerTask on a static Timer every 60 seconds,
 * first after a 60-second delay; later start() calls do nothing.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class SyncScheduler {

    private static SyncScheduler instance = null;

    private static final Timer timer = new Timer();

    TimerTask task = new SyncTimerTask(this);

    static Context appContext;
    private boolean started = false;

    private SyncScheduler(Context context) {
        appContext = context;
    }

    public static SyncScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new SyncScheduler(context);
        }
        // Later callers only fill the shared context when it is null, so the first context
        // otherwise stays.
        if (SyncScheduler.appContext == null) {
            SyncScheduler.appContext = context;
        }
        return instance;
    }

    public void start() {
        if (!started) {
            started = true;
            timer.schedule(task, 60000, 60000);
        }
    }
}
