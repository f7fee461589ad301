package com.alrarex.dropbox.service;

import com.dropbox.client2.exception.DropboxPartialFileException;
import com.alrarex.dropbox.database.BackgroundTask;
import com.alrarex.dropbox.database.Logger;

/**
 * Calls service.pauseUpload for the given id in the background. DropboxPartialFileException is
 * logged and swallowed, and the result is always null.
 */
class ResumeUploadTask extends BackgroundTask {
    final BackgroundUploadService service;

    ResumeUploadTask(BackgroundUploadService service) {
        super();
        this.service = service;
    }

    protected Long resumeUpload(Long... params) {
        final long identifer = params[0];
        try {
            service.pauseUpload(identifer);
        } catch (DropboxPartialFileException e) {
            Logger.logError("DropboxAPI", "happend DropboxPartialFileException");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected Object runInBackground(Object... params) {
        return resumeUpload((Long[]) params);
    }
}
