package com.alrarex.dropbox.database;

import java.util.concurrent.Callable;

/**
 * A Callable base that holds the params executeOnExecutor stores before submitting.
 */
abstract class WorkerBase implements Callable {
    Object[] params;
}
