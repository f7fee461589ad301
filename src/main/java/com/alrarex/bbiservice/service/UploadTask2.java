/*
 * Runs one stored upload task. The constructor loads the task row from TransferDatabase; start
 * checks the source file, drives a MultipartUploader over it and maps the uploader's result code
 * to a status number. handleMessage and onDestroy then write the final status and size back to the
 * database and, on failure, cancel the task's group. cancel and abort can be called from elsewhere
 * and pass the cancelled flag to the running uploader; abort also marks the task as stopped.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;

import com.alrarex.bbiservice.model.TransferTask;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.ProgressNotifier;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.bbiservice.util.ToastHelper;
import com.alrarex.bbiservice.util.TransferDatabase;
import com.alrarex.resource.StringIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadTask2 {
    private String path;
    public ArrayList filePaths;
    private File file;
    public long taskId;

    private Context context;
    private String destPath;

    MultipartUploader uploader;
    public BackgroundTask listener;

    boolean finishedFlag=false;

    private boolean enabled = true;

    private List queue = new ArrayList();
    private long chunkSize = 5*1024*1024L;
    private long resumeSize = 0L;


    /**
     * Progress Indication
     **/
    private long totalSize =0l;
    private long initialSize = 0l;

    private boolean cancelled =false;
    private boolean uploading =false;

    private boolean stopped = false;
    private boolean dbEnabled = true;

    private TransferTask fileInfo;

    private int partCount = 1;

    private int status = -1;

    public UploadTask2(Context context, long id){
        this.context = context;
        this.taskId = id;
        // Id -1 means there is no stored task; the fields stay unset and start does nothing.
        if(id != -1) {
            fileInfo = TransferDatabase.getInstance(this.context).getTask(taskId);
            destPath = fileInfo.destpath;
            filePaths = new ArrayList();
            filePaths.add(fileInfo.srcpath);
            initialSize = fileInfo.currentSize;
            // Passed to upload as the offset. With partCount 1 the upload starts at part 1 unless
            // the stored size has reached the file size.
            resumeSize = fileInfo.currentSize;
            totalSize = fileInfo.totalSize;
            partCount = 1;
        }
    }

    private boolean doUpload(CloudService cloudService){
        boolean result = true;

        try {
            // enabled selects database progress updates over the finish toast; taskId is the row
            // the uploader updates.
            uploader = new MultipartUploader(file, destPath, path, context, enabled, taskId);
            Logger.info("fileInfo.remoteName: "+fileInfo.remoteName);
            if (fileInfo.remoteName != null && !"".equals(fileInfo.remoteName)) {
                uploader.setRemoteFileName(fileInfo.remoteName);
            }
            uploader.upload(resumeSize, partCount);

        // Code 50304 makes this method return false, but the status mapping below still applies to
        // it.
        if (uploader.result.resultCode == 50304) {
            result = false;
        }

        // -2 (cancelled) maps to 6, 0 (success) to 2 with the stored size reset, -3 to 9, and any
        // other code to 3.
        if (uploader.result.resultCode == -2) {
            status = 6;
        } else if(uploader.result.resultCode == 0) {
            status = 2;
            TransferDatabase.getInstance(context).updateCurrentSize((int) taskId, 0L);
        
        } else if (uploader.result.resultCode == -3) {
            status = 9;
        } else {
            status = 3;
        }
        // read inside the try: result is null when upload sent no part, which counts as a failure
        } catch (Exception e) {
            Logger.infoWithTag("PCCW_BBI", " doFailed uploadService.upload()");
            status = 3;
            e.printStackTrace();
        }
        
        return result;
    }

    private boolean checkFile(String fPath) {
        boolean result = true;
        file = new File(fPath);
        // A missing or empty file gives status 5, and the upload is skipped.
        if (!(file.exists() && file.length() > 0)) {
            result = false;
            status = 5;
        }
        return result;
    }

    private void runUpload () {
        if(dbEnabled) {
            ProgressNotifier.getInstance().notifyStart(context, 1);
        }
        CloudService cs = CloudService.getInstance();
        boolean doTask = true;

        // Only the first path is uploaded.
        doTask = checkFile(filePaths.get(0).toString());
        if (doTask){
            doTask = doUpload(cs);
        }

        // Runs even when the file check failed, so status 5 is still recorded.
        handleMessage(status);
    }

    private void onDestroy() {

        // On success, the stored size becomes the task's total size, overwriting the 0 written in
        // doUpload.
        if (uploading && dbEnabled) {
            TransferDatabase.getInstance(context).updateCurrentSize((int) taskId, totalSize);
        }
        // Success gives 3 and any failure 4; a cancel without success gives 1, and a stop
        // overrides everything with 0.
        int status = uploading ? 3 : 4;
        if (cancelled&&!uploading) {
            status = 1;
        }
        if (stopped) {
            status = 0;
        }
        if (dbEnabled) {
            TransferDatabase.getInstance(context).updateStatus(taskId,status);
        }
        Logger.info("onDestroy id = " + taskId + " , filepath = " + filePaths.get(0));

    }

    public void start() {


        Logger.info("onStartCommand id = " +taskId);

        // Any exception from runUpload marks the task with status 4.
        if(taskId!=-1){
            try {
                runUpload();
            }catch (Exception e){
                e.printStackTrace();
                if (dbEnabled) {
                    TransferDatabase.getInstance(context).updateStatus(taskId, 4);
                }
            }
        }
    }

    /**
     * The parameter is the status code set by doUpload or checkFile; only 2 leaves uploading true
     * for onDestroy.
     */
    public void handleMessage(int totalcount) {
        int percentOfProgress = totalcount;
        Logger.info("sendMsg = "+totalcount);

        if(enabled){

            if(percentOfProgress == 2){
                uploading = true;
                Logger.infoWithTag("PCCW_BBI", " file.length()" + file.length());
            } else if (5 == percentOfProgress) {
                uploading = false;
            } else if (6 == percentOfProgress) {
                uploading = false;
            } else if (8 == percentOfProgress) {
                // Status 8 shows the storage-exceeded toast.
                ToastHelper.showToastRes(context.getApplicationContext(), StringIds.exceed_storage);
                uploading = false;
            } else if(9 == percentOfProgress) {
                // Status 9 also resets the stored size so the next attempt starts from the
                // beginning.
                TransferDatabase db = TransferDatabase.getInstance(context);
                db.updateCurrentSize((int) taskId, 0L);
                uploading = false;
            } else{
                uploading = false;
            }

            onDestroy();

            // After onDestroy, statuses 3 and 9 overwrite the stored status with 4 and cancel the
            // task's whole group, whether or not dbEnabled is set.
            if (3 == percentOfProgress || 9 == percentOfProgress) {
                TransferDatabase db = TransferDatabase.getInstance(context);
                db.updateStatus(taskId, 4);
                db.cancelGroup(db.getTask(taskId).groupid);
            }
        }
    }

    public void setListener(BackgroundTask task){
        this.listener = task;
    }


    /**
     * Clearing dbEnabled means onDestroy writes nothing, so a cancelled task leaves its row
     * untouched.
     */
    public void cancel() {
        cancelled = true;
        if (uploader!=null)uploader.cancelled = true;
        dbEnabled = false;
        Logger.info("cancelTask id = "+taskId);

    }

    /**
     * Unlike cancel, keeps database writes on, so onDestroy records status 0.
     */
    public void abort() {
        if (listener !=null) {
            listener.setCancelled(true);
        }
        listener = null;
        cancelled = true;
        if (uploader!=null)uploader.cancelled = true;
        stopped = true;
        Logger.info("cancelTask id = "+taskId);

    }


}
