/*
 * Applies upload-state broadcasts to a BackgroundUploadService, sharing its flags and its
 * uploaders map of task id to running UploadTask2. onReceive reads the state code and extras, then
 * -1 marks the service stopped, 3332 marks it started, 3343 cancels a group, one task or every
 * task through handleStateBroadcast, and 3363 swaps running uploads for a new task batch in
 * TransferDatabase. Outcomes reach the UI as what=700 messages on CloudConfig.uiHandler, sent
 * after the group's tasks are deleted from the database.
 */
package com.alrarex.bbiservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrarex.bbiservice.model.TransferTask;
import com.alrarex.bbiservice.model.UploadItem;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.TransferDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class UploadStateReceiver extends BroadcastReceiver {
    UploadStateReceiver(BackgroundUploadService backgroundUploadService) {
        this.service = backgroundUploadService;
    }

    final BackgroundUploadService service;

    /**
     * Posts a result only when the database still knows the group: info[0] becomes group_path with
     * group_type 3, the group's tasks are deleted, and arg1 carries the service's uploadId cut to
     * an int. With no uiHandler the tasks are still deleted but nothing is posted.
     */
    private void sendGroupResult(long l) {
        TransferDatabase transferDatabase = TransferDatabase.getInstance(this.service.getApplicationContext());
        Message message = new Message();
        Bundle bundle = new Bundle();
        message.arg1 = (int) this.service.uploadId;
        message.what = 700;
        String[] info = transferDatabase.getGroupInfo(l);
        if (info != null) {
            String str = info[0];
            bundle.putString("group_path", str);
            bundle.putInt("group_type", 3);
            message.setData(bundle);
            transferDatabase.deleteGroupTasks(l);
            Handler handler = CloudConfig.uiHandler;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing loadState reads as 0, which matches no case and only rebalances uploaders.
        int upload_state = intent.getIntExtra("loadState", 0);

        Logger.debug("upload service broadcast loadState=" + upload_state);
        int state_load = intent.getIntExtra("state_load", 0);

        // -101 and -102 mark missing extras; handleStateBroadcast treats a task id of -101 as a
        // request for the whole group.
        long tid = intent.getLongExtra("id", -101);
        long gid = intent.getLongExtra("loadGroupID", -102);

        // Set on every broadcast, so one without isUploadFail clears paused.
        service.paused = intent.getBooleanExtra("isUploadFail", false);
        String overwritePath = intent.getStringExtra("group_path");
        switch (upload_state) {
            case -1:
                service.stopped = true;
                break;
            case 3332:
                BackgroundUploadService backgroundUploadService = service;
                backgroundUploadService.started = true;
                break;
            case 3343:
                // Returns so the closing adjustUploaders is skipped; handleStateBroadcast calls it
                // itself, though not for a group cancel.
                handleStateBroadcast(state_load, gid, tid, overwritePath);
                return;
            case 3363:
                if (state_load == 1) {
                    // Both extras must be present, since a missing one makes the size check below
                    // throw NullPointerException.
                    ArrayList<UploadItem> items = (ArrayList<UploadItem>) intent.getSerializableExtra("items");
                    ArrayList<String> status = (ArrayList<String>) intent.getSerializableExtra("statuslist");
                    if (items.size() != 0 && status.size() != 0) {
                        ArrayList<String> filePathList = new ArrayList<>();
                        ArrayList<String> uploadPathList = new ArrayList<>();
                        ArrayList<String> fileNameList = new ArrayList<>();
                        ArrayList<Long> fileSize = new ArrayList<>();
                        ArrayList<Long> idlist = new ArrayList<>();

                        // Builds index-aligned lists; an id that is not a long throws before any
                        // task is written, and a missing file gets size 0.
                        for (UploadItem item : items) {
                            File file = new File(item.filePath);
                            long id = Long.parseLong(item.id);
                            filePathList.add(item.filePath);
                            uploadPathList.add(item.uploadPath);
                            fileNameList.add(file.getName());
                            fileSize.add(file.length());
                            idlist.add(id);
                        }
                        TransferDatabase instance = TransferDatabase.getInstance(this.service);

                        // An id that is already uploading has its row deleted and its uploader
                        // stopped and dropped, so the batch below adds it afresh.
                        for (long taskId : idlist) {
                            if (service.uploaders.containsKey(Long.valueOf(taskId))) {
                                instance.deleteTask(taskId);
                                service.stopUploader(service.uploaders.get(Long.valueOf(taskId)));
                                service.uploaders.remove(Long.valueOf(taskId));
                            }
                        }

                        instance.addTaskBatch(filePathList, uploadPathList, 1, status, fileNameList, fileSize, items, overwritePath);
                        break;
                    }
                    // Empty lists end here without rebalancing uploaders.
                    Logger.debug("items size is 0 || status list size is 0");
                    return;
                }
                break;
        }
        this.service.adjustUploaders(5);
    }

    /**
     * i is state_load and only 1 cancels anything; str is the path used in a success message. For
     * example taskId 7 with state 1 cancels and removes uploader 7, then reports its group.
     */
    private void handleStateBroadcast(int i, long groupId, long taskId, String str) {

        // -101 means no task id was given: the whole group is handled
        if (taskId == -101) {
            cancelGroup(i, groupId);
        } else {
            TransferTask transferTask = null;
            if (i == 1) {
                TransferDatabase instance = TransferDatabase.getInstance(this.service);
                // -1 cancels every running upload
                if (taskId == -1) {
                    // Each uploader is cancelled and the map is cleared after the loop, not while
                    // iterating its key set; transferTask stays null, so no result is sent.
                    this.service.idle = true;
                    for (Long l : this.service.uploaders.keySet()) {
                        long longValue = l.longValue();
                        UploadTask2 uploader = this.service.uploaders.get(Long.valueOf(longValue));
                        this.service.cancelUpload(uploader, longValue);
                    }
                    this.service.uploaders.clear();
                } else {
                    // The task row is read before cancelling so its group can still be reported.
                    TransferTask task = instance.getTask(taskId);
                    UploadTask2 uploader = this.service.uploaders.get(Long.valueOf(taskId));
                    this.service.uploaders.remove(Long.valueOf(taskId));
                    this.service.cancelUpload(uploader, taskId);
                    transferTask = task;
                }
            }
            if (transferTask != null) {
                sendUploadResult(transferTask, str);
            }
            this.service.adjustUploaders(5);
        }
    }

    /**
     * info[1] equal to "-1" reports success with the caller's path, any other value reports a
     * cancel with the stored path info[0]; e.g. info {"/x","-1"} and str "/y" send group_path
     * "/y". arg1 is not set here, unlike sendGroupResult.
     */
    private void sendUploadResult(TransferTask transferTask, String str) {
        if (transferTask != null) {
            TransferDatabase instance = TransferDatabase.getInstance(this.service.getApplicationContext());
            Message message = new Message();
            Bundle bundle = new Bundle();
            message.what = 700;
            String[] info = instance.getGroupInfo(transferTask.groupid);
            if (info != null) {
                if (!"-1".equals(info[1])) {
                    bundle.putString("group_path", info[0]);
                    bundle.putInt("group_type", 3);
                    bundle.putString("error_message", "cancel upload");
                } else {
                    bundle.putString("group_path", str);
                    bundle.putInt("group_type", 3);
                    bundle.putString("error_message", "file have been uploaded successfully");
                }
                message.setData(bundle);
                instance.deleteGroupTasks(transferTask.groupid);
                Handler handler = CloudConfig.uiHandler;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Only type-1 tasks of the group that are uploading are deleted and stopped here; the rest
     * stay until sendGroupResult deletes the group's tasks, which needs its info to be found. No
     * rebalancing follows.
     */
    private void cancelGroup(int i, long groupId) {
        TransferDatabase instance = TransferDatabase.getInstance(this.service);
        long[] taskIds = instance.getTaskIds(1, groupId);
        for (Long l : taskIds) {
            if (this.service.uploaders.containsKey(l)) {
                instance.deleteTask(l.longValue());
                this.service.stopUploader(this.service.uploaders.get(l));
                this.service.uploaders.remove(l);
            }
        }
        sendGroupResult(groupId);
    }
}
