package com.alrarex.dropbox.service;

import com.alrarex.dropbox.database.BackgroundTask;

/**
 * Calls service.pauseUpload for the given id in the background. The result is always null; the
 * aborted upload itself ends with DropboxPartialFileException on its own task.
 */
class ResumeUploadTask extends BackgroundTask {
    final BackgroundUploadService service;

    ResumeUploadTask(BackgroundUploadService service) {
        super();
        this.service = service;
    }

    protected Long resumeUpload(Long... params) {
        final long identifer = params[0];
        service.pauseUpload(identifer);

        return null;
    }

    @Override
    protected Object runInBackground(Object... params) {
        return resumeUpload((Long) params[0]);
    }
}
