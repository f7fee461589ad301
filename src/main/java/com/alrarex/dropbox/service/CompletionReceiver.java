/*
 * Ends one upload when a broadcast arrives. If the "loadState" extra is 3343 and "state_load" is
 * 1, it first starts a ResumeUploadTask for the id. In every case it then reads the transfer
 * record, derives the folder path to report, and deletes the record. When the group has no
 * transfers left, it clears the cancel flag, runs SaveUploadsTask and may send message 700. Every
 * broadcast ends with the service's thread count set to 5.
 */
package com.alrarex.dropbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.database.Uploader;
import com.alrarex.dropbox.model.TransferRecord;

class CompletionReceiver extends BroadcastReceiver {
    final BackgroundUploadService service;
    CompletionReceiver(BackgroundUploadService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default as follows: "loadState" and "state_load" to 0, so the switch does
        // nothing; "id" to -101; "groupid" to -102; and "isReturnMessage" to true.
        final int notificationId = intent.getIntExtra("loadState", 0);
        int currentState = intent.getIntExtra("state_load", 0);
        long identifer = intent.getLongExtra("id", -101L);
        long groupId = intent.getLongExtra("groupid", -102L);
        boolean isReturnMessage=intent.getBooleanExtra("isReturnMessage", true);
        switch (notificationId) {
            case 3343:
                if (currentState == 1) {
                    new ResumeUploadTask(service).execute(identifer);
                }
                break;
            default:
                break;
        }
        // The record is read before deleteFile runs further down, because the folder path comes
        // from its destpath.
        TransferRecord fileInfo = TransferDatabase.getInstance(service).getTransferFile(identifer);
        String finalPath = null;
        // process final folder path
        if (fileInfo.fileType == 1001) {
            // Example: "/r/MyScan/Y1/a.pdf" gives "/r/MyScan/Y1". Any other shape leaves finalPath
            // null, and null is what the 700 message then carries.
            String[] splitPathes = fileInfo.destpath.split("/MyScan/");
            if (splitPathes.length == 2 && splitPathes[1].indexOf("/") >= 0) {
                String configYear = splitPathes[1].substring(0, splitPathes[1].indexOf("/"));
                finalPath = splitPathes[0] + "/" + "MyScan" + "/" + configYear;
            }
        } else {// other
            finalPath = fileInfo.destpath;
        }
        TransferDatabase.getInstance(service).deleteFile(identifer);
        // The count is taken after this record is deleted, so the group's last member sees 0.
        if (TransferDatabase.getInstance(service).countByGroup(groupId) == 0) {
            // UploadTask's completion skips all of its bookkeeping while this flag is set, so it
            // is cleared once the group is empty.
            Uploader.uploadCancelled = false;
            new SaveUploadsTask(service).execute(fileInfo);
            if(isReturnMessage){
                service.sendGroupMessage(700, finalPath, 3, null);
            }
        }
        service.adjustThreadCount(5);
    }
}
