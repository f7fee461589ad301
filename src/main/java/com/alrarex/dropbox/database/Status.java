/*
 * Lists the three lifecycle states of a BackgroundTask, checked before each execution.
 */
package com.alrarex.dropbox.database;

public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }
