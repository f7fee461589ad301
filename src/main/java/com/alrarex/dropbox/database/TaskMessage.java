package com.alrarex.dropbox.database;

/**
 * Pairs a task with the values that a handler message carries for it.
 */
class TaskMessage {
    final BackgroundTask task;
    final Object[] args;
    TaskMessage(BackgroundTask task, Object... args) {
        this.task = task;
        this.args = args;
    }
}
