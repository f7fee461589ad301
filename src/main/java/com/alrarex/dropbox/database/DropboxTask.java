/*
 * Wraps a subclass's doInBackground so that any exception becomes a failure instead of
 * propagating. On success succeeded becomes true; on failure the result stays null, succeeded is
 * false, and the static errorMessage holds the exception's message, or a fallback text when that
 * message is null or empty. When the task finishes without being cancelled, its result is passed
 * to handleResult.
 */
package com.alrarex.dropbox.database;

import android.content.Context;

import com.dropbox.client2.exception.DropboxException;

import java.io.FileNotFoundException;

public abstract class DropboxTask extends BackgroundTask{


    protected Context context;
// Message of the last failure, shared by all tasks
public static String errorMessage = null;

/**
 * Written on the executor thread in runInBackground; read it only after the task has finished.
 */
public boolean succeeded=false;

protected boolean cancelled2 = false;

public DropboxTask(Context context) {
  this.context = context;
}


@Override
protected Object runInBackground(Object... params) {
    Object result = null;
    try {
          result = doInBackground(params);
          // Reached only when doInBackground returns without throwing.
          succeeded = true;
    } catch (DropboxException e) {
          errorMessage  = e.getMessage();
          succeeded = false;
          if (errorMessage == null || "".equals(errorMessage)){
        	  errorMessage = "unkown exception";
          }
    } catch (FileNotFoundException e) {
          errorMessage  = e.getMessage();
          succeeded = false;
          if (errorMessage == null || "".equals(errorMessage)){
        	  errorMessage = "unkown exception";
          }
    }
    catch (Exception e) {
      errorMessage  = e.getMessage();
      succeeded = false;
      if (errorMessage == null || "".equals(errorMessage)){
    	  errorMessage = "unkown exception";
      }
}
 return result;
}


protected abstract Object doInBackground(Object... params)
    throws DropboxException, FileNotFoundException;

// Receives the task result on completion; null when the background work failed
protected void handleResult(Object result) {
}

protected void onTaskFinished(Object result) {
}

/**
 * Called only for uncancelled tasks; a failed run arrives here with a null result.
 */
@Override
protected void onPostExecuteResult(Object result) {
  handleResult(result);
}

}
