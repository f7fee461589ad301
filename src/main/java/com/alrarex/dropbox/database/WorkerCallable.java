package com.alrarex.dropbox.database;

import android.os.Process;

/**
 * The background body of a BackgroundTask: it marks the task started, lowers the thread priority,
 * runs the work and posts the result.
 */
class WorkerCallable extends WorkerBase {
    final BackgroundTask owner;

    WorkerCallable(BackgroundTask owner){
        super();
        this.owner = owner;
    }

    public Object call() {
        // Set before the work runs, so TaskFuture.done's postResult does not post a second result.
        owner.taskInvoked.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return owner.postResultInternal(owner.runInBackground(super.params));
    }
}
