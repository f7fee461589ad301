/*
 * Runs service.deleteCloudFile in the background on the first record passed to execute. Any other
 * arguments are ignored, and the result is always null; CompletionReceiver and UploadTask start it
 * once a group has no transfers left.
 */
package com.alrarex.dropbox.service;

import com.alrarex.dropbox.database.BackgroundTask;
import com.alrarex.dropbox.model.TransferRecord;

class SaveUploadsTask extends BackgroundTask {
    final BackgroundUploadService service;

    SaveUploadsTask(BackgroundUploadService service) {
        super();
        this.service = service;
    }

    protected TransferRecord saveUploads(TransferRecord... ps) {
        TransferRecord fileInfo = ps[0];
        service.deleteCloudFile(fileInfo);

        return null;
    }

    @Override
    protected Object runInBackground(Object... params) {
        return saveUploads((TransferRecord) params[0]);
    }
}
