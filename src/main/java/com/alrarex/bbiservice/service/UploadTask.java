/*
 * Background task that runs one upload. It looks up the uploader registered under uploadId in the
 * service's uploaders map and starts it. When the run completes, it refreshes the progress
 * notification, drops its map entry and, if the service has capacity, calls startUpload with the
 * same id.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;

import com.alrarex.bbiservice.service.errors.ServiceRecord;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.bbiservice.util.ProgressNotifier;

class UploadTask extends BackgroundTask {
    final BackgroundUploadService service;
    private final long uploadId;
    UploadTask2 current = null;

    UploadTask(BackgroundUploadService service, Context context, long uploadId) {
        super(context);
        this.service = service;
        this.uploadId = uploadId;
    }

    @Override
    protected Object doInBackground(Object... aobj) throws ServiceRecord, ServiceException, ServiceResultException {
        // The uploader is kept in current so onPostExecute can tell whether the map entry was
        // replaced during the run.
        current = (UploadTask2) service.uploaders.get(uploadId);
        try {
            if (current != null) {
                current.start();
            }
        } catch (Exception e) {
            // result code 50021 triggers a fresh login with the stored credentials
            if (e instanceof ServiceException3 && ((ServiceException3) e).getResultCode() == 50021) {
                CloudService.getInstance().login(CloudService.username, CloudService.password);
            }
            // Every exception is caught and printed here, so doInBackground returns null whether
            // or not the upload succeeds.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // A cancelled run removes the entry without checking current, unlike onPostExecute.
        service.uploaders.remove(Long.valueOf(uploadId));
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Object obj) {
    }

    @Override
    protected void onPostExecute(Object obj) {
        ProgressNotifier.getInstance().refresh(service.getApplicationContext());
        // The entry is removed only if the map still holds this run's uploader.
        if (service.uploaders.get(uploadId) == current) {
            service.uploaders.remove(Long.valueOf(uploadId));
        }
        if (service.hasCapacity()) {
            service.startUpload(uploadId);
        }
    }
}
