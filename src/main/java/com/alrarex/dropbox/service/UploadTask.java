package com.alrarex.dropbox.service;

import android.content.Context;

import com.alrarex.dropbox.database.DropboxTask;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.database.Uploader;
import com.alrarex.dropbox.model.StateHolder;
import com.alrarex.dropbox.model.TransferRecord;
import com.dropbox.client2.exception.DropboxException;

import java.io.FileNotFoundException;

/**
 * Runs the upload registered in service.uploads under fileId. When it ends, it records the outcome
 * in completedTasks, deletes the transfer row and starts the next queued upload.
 */
class UploadTask extends DropboxTask {
    final BackgroundUploadService service;
    /**
     * File identifier in the transfer db.
     */
    private final long fileId;
    Uploader transfer = null;

    UploadTask(BackgroundUploadService service, Context context, long startId) {
        super(context);
        this.service = service;
        fileId = startId;
    }

    @Override
    protected void onCancelled() {
        service.uploads.remove(fileId);
        super.onCancelled();
    }

    /**
     * The one completion path: called once, on the handler's thread, when the task has run; it
     * runs the success or the failure bookkeeping.
     */
    @Override
    protected void onPostExecuteResult(Object result) {
        // While Uploader.uploadCancelled is set, no result is posted, so no row is cleaned up and
        // no next upload starts.
        if (!Uploader.uploadCancelled) {
            // Success needs both the uploader's own flag and the task's succeeded flag; anything
            // else takes the failure path.
            if (transfer != null && transfer.isUploaded() && succeeded) {
                postResultInternal(true);
            } else {
                onFailed(false);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) throws FileNotFoundException, DropboxException {
        // transfer stays null when no uploader is registered for fileId.
        transfer = (Uploader) service.uploads.get(fileId);
        if (transfer != null) {
            transfer.startUpload();
        }
        return null;
    }

    protected void postResultInternal(Object result) {
        // Bookkeeping runs only if this task still owns the entry in uploads, or if the uploader
        // carries this task's id.
        if (service.uploads.get(fileId) == transfer || fileId == transfer.taskId) {
            String error = errorMessage;
            long groupId = transfer.getTotalSize();
            TransferRecord fileInfo = TransferDatabase.getInstance(service).getTransferFile(fileId);
            StateHolder currentStat = new StateHolder(groupId, true);
            // The outcome is added before the group checks below, so isGroupComplete already sees
            // this file.
            service.completedTasks.add(currentStat);
            TransferDatabase.getInstance(service).updateFileState(fileId, 3);
            TransferDatabase.getInstance(service).deleteFile(fileId);
            service.uploads.remove(fileId);
            // remaining transfers of this group with status 0 or 2
            int gMemberTotal = TransferDatabase.getInstance(service)
                                                 .countByStatuses(groupId, 1, new int[]{0, 2});
            String finalPath;
            String configYear;
            // process final folder path
            if (fileInfo.fileType == 1001) {
                // Example: "/r/MyScan/Y1/a.pdf" splits into "/r" and "Y1/a.pdf", giving finalPath
                // "/r/MyScan/Y1". No "/" after the MyScan segment, or more than one MyScan
                // segment, gives null.
                String[] splitPathes = fileInfo.destpath.split("/MyScan/");
                if (splitPathes.length == 2 && splitPathes[1].indexOf("/") >= 0) {
                    configYear = splitPathes[1].substring(0, splitPathes[1].indexOf("/"));
                    finalPath = splitPathes[0] + "/" + "MyScan" + "/" + configYear;
                } else {
                    finalPath = null;
                }
            } else {// other
                finalPath = fileInfo.destpath;
            }
            // Zero means no transfer of the group is left in status 0 or 2. The two checks below
            // are evaluated separately.
            if (gMemberTotal == 0 && !service.isGroupComplete(groupId, service.completedTasks)) {
                new SaveUploadsTask(service).execute(fileInfo);

                service.sendGroupMessage(-101, finalPath, 1, error);
            }
            if (gMemberTotal == 0 && service.isGroupComplete(groupId, service.completedTasks)) {
                service.sendGroupMessage(700, finalPath, 1, null);
            }
        }
        // start the next queued upload if a slot is free
        if (service.hasFreeSlot()) {
            service.startNextUpload(fileId);
        }
    }

    protected void onFailed(Object result) {
        // Failure path: the same bookkeeping, without the state 3 update or the 700 message.
        if (transfer == null) {
            TransferDatabase.getInstance(service).deleteFile(fileId);
        } else if (service.uploads.get(fileId) == transfer || fileId == transfer.taskId) {
            String error = errorMessage;
            long groupId = transfer.getTotalSize();
            TransferRecord fileInfo = TransferDatabase.getInstance(service).getTransferFile(fileId);
            StateHolder currentStat = new StateHolder(groupId, false);
            service.completedTasks.add(currentStat);
            TransferDatabase.getInstance(service).deleteFile(fileId);
            service.uploads.remove(fileId);
            // remaining transfers of this group with status 0 or 2
            int gMemberTotal = TransferDatabase.getInstance(service)
                                                 .countByStatuses(groupId, 1, new int[]{0, 2});
            String configYear = null;
            String finalPath = null;
            // process final folder path
            if (fileInfo.fileType == 1001) {
                String[] splitPathes = fileInfo.destpath.split("/MyScan/");
                if (splitPathes.length == 2 && splitPathes[1].indexOf("/") >= 0) {
                    configYear = splitPathes[1].substring(0, splitPathes[1].indexOf("/"));
                    finalPath = splitPathes[0] + "/" + "MyScan" + "/" + configYear;
                }
            } else {// other
                finalPath = fileInfo.destpath;
            }
            if (gMemberTotal == 0 && !service.isGroupComplete(groupId, service.completedTasks)) {
                new SaveUploadsTask(service).execute(fileInfo);

                service.sendGroupMessage(-101, finalPath, 1, error);
            }
        }
        // start the next queued upload if a slot is free
        if (service.hasFreeSlot()) {
            service.startNextUpload(fileId);
        }
    }
}
