package com.alrarex.dropbox.database;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on its Looper's thread: code 1 finishes the task with its result, and code 2 passes
 * progress values to onProgressUpdate.
 */
class TaskHandler extends Handler {
    @Override 
    public void handleMessage(Message msg) {
        TaskMessage result = (TaskMessage)msg.obj;

        switch (msg.what) {
          case 1:
            // args[0] is the single result that postResultInternal packed.
            result.task.finish(result.args[0]);
            break;
          case 2:
            result.task.onProgressUpdate(result.args);
            break;
        }
    }
}
