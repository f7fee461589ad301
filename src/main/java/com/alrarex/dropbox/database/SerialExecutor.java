/*
 * Queues submitted runnables and passes them one at a time to BackgroundTask.THREAD_POOL_EXECUTOR,
 * wrapping each so that its completion schedules the next.
 */
package com.alrarex.dropbox.database;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

class SerialExecutor implements Executor {
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    Runnable active;

    protected synchronized void scheduleNext() {
        // An empty queue leaves active null, so the next execute call restarts the chain.
        if ((active = tasks.poll()) != null) {
            BackgroundTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }

    public synchronized void execute(final Runnable r) {
        tasks.offer(new SerialRunnable(this, r));
        // Starts a chain only when nothing is running.
        if (active == null) {
            scheduleNext();
        }
    }
}
