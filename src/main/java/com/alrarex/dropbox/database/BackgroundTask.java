/*
 * Runs one unit of work on an executor thread and hands its result back through a shared Handler,
 * with overridable hooks around the work. executeOnExecutor moves the task from PENDING to
 * RUNNING, calls onPreExecute, stores the params in the worker and submits the future. The worker
 * runs runInBackground and posts the result as a message. TaskHandler then calls finish, which
 * picks the cancelled or normal hook and marks the task FINISHED. Each instance can be executed
 * only once.
 */
package com.alrarex.dropbox.database;

import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {
    private static final ThreadFactory sThreadFactory = new TaskThreadFactory();
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);


    /**
     * Keeps 5 core threads and adds threads up to 128 only when the 10-slot queue is full; extra
     * threads idle for 1 second are removed, and when all are busy the oldest queued task is
     * dropped.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
                    sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * From SDK 11 on, tasks run one at a time but on THREAD_POOL_EXECUTOR threads; below that, a
     * single dedicated thread runs them.
     */
    public static final Executor SERIAL_EXECUTOR = Build.VERSION.SDK_INT >= 11 ?
	new SerialExecutor() : Executors.newSingleThreadExecutor(sThreadFactory);
	
	/** An Executor that can be used to execute tasks in parallel. */
	public static final Executor SMALL_POOL_EXECUTOR = Executors.newFixedThreadPool(5,
	sThreadFactory);
	
	  public static final Executor LARGE_POOL_EXECUTOR = Executors.newFixedThreadPool(10,
			    sThreadFactory);
	
    private static final TaskHandler internalHandler = new TaskHandler();

    private static volatile Executor defaultExecutor = SERIAL_EXECUTOR;

    /**
     * Moves only forward, PENDING to RUNNING in executeOnExecutor and RUNNING to FINISHED in
     * finish.
     */
    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set by WorkerCallable as soon as the worker starts; postResult reads it to avoid delivering
     * a result twice.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerBase worker = new WorkerCallable(this);
    /**
     * The future wraps the worker, so completion and cancellation both end in TaskFuture.done.
     */
    private final FutureTask future = new TaskFuture(this, worker);

//Overridable tasks
    protected void onPreExecute() {}

    /**
     * Called on an executor thread with the params given to execute; its return value becomes the
     * posted result.
     */
    protected abstract Object runInBackground(Object... params);

    protected void onPostExecuteResult(Object result) {}
    
    protected void onProgressUpdate(Object... values) {}
    
    protected void onCancelled() {}
    
    /**
     * Ignores the result and falls back to the no-argument onCancelled.
     */
    protected void onCancelledResult(Object result) {
        onCancelled();    
    }

    
    void postResult(Object result) {
        // Posts only when the worker never started, for example after a cancel before execution;
        // otherwise call already posted the result.
        if (!taskInvoked.get()) postResultInternal(result);
    }
    
    Object postResultInternal(Object result) {        
          // Message code 1 makes TaskHandler call finish with this result; returning it lets the
          // worker's call return the same value.
          internalHandler.obtainMessage(1, new TaskMessage(this, result)).sendToTarget();
          return result;
    }
    void finish(Object result) {
        // Takes the cancelled path whenever cancel was called, even if the background work had
        // already finished.
        if (isCancelled()){
             onCancelledResult(result);
        } else {
            onPostExecuteResult(result);
        }

        status = Status.FINISHED;
    }

    public final BackgroundTask executeOnExecutor(Executor exec, Object... params) {
        // Execution is allowed only from PENDING; a second call, running or finished, throws.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
				default:
				break;
            }
        }

        status = Status.RUNNING;

        // Runs on the calling thread before the work is submitted.
        onPreExecute();

        // Params must be stored before submission, because the worker reads them when call runs.
        worker.params = params;
        exec.execute(future);
        
        return this;
    }


public final BackgroundTask execute(Object... params) {
   // Uses the fixed 5-thread pool, so several tasks may run in parallel.
   return executeOnExecutor(SMALL_POOL_EXECUTOR, params);
}
    
public final boolean cancel(boolean mayInterruptIfRunning) {
    // The flag is set before cancelling the future, so finish sees it; the return value is false
    // when the future cannot be cancelled, such as after it completed.
    cancelled.set(true);
    return future.cancel(mayInterruptIfRunning);
}

public final boolean isCancelled() {
    return cancelled.get();
}

}
