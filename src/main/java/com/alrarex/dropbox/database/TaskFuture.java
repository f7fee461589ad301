package com.alrarex.dropbox.database;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask that reports its outcome to the owning BackgroundTask once it completes, fails or
 * is cancelled.
 */
class TaskFuture extends FutureTask {
	final BackgroundTask owner;
	TaskFuture(BackgroundTask owner, Callable callable) {
		super(callable);
		this.owner = owner;
	}
	@Override
	protected void done() {
	try {
	  // get does not block here, because done runs only after the future has completed.
	  owner.postResult(get());
	} catch (InterruptedException e) {
	  Log.w("AsyncTask", e);
	} catch (ExecutionException e) {
	  // A failure in the background work is rethrown on the thread running done, wrapped around
	  // the original cause.
	  throw new RuntimeException("An error occured while executing doInBackground()",
	      e.getCause());
	} catch (CancellationException e) {
	  // A cancelled future posts null, which postResult drops if the worker had already started.
	  owner.postResult(null);
	}
}
}
