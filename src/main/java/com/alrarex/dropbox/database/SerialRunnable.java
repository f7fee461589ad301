/*
 * Wraps a runnable so that the owning SerialExecutor starts the next queued runnable after this
 * one ends.
 */
package com.alrarex.dropbox.database;

class SerialRunnable implements Runnable {
    final SerialExecutor executor;
    private final Runnable runnable;

    SerialRunnable(SerialExecutor executor, Runnable r){
        this.executor = executor;
        this.runnable = r;
    }

    public void run() {
        try {
            runnable.run();
        } finally {
            // Runs in finally so the queue keeps moving even if the wrapped runnable throws.
            executor.scheduleNext();
        }
    }
}
