/*
 * Turns transfer-state broadcasts into actions on the BackgroundDownloadService it was built with.
 * Depending on loadState, onReceive sets the service's paused or cancelled flag, cancels one or
 * every downloader, or restarts a download as a fresh database task handed to TransferScheduler.
 * It writes the service's downloaders, downloadId and flags, and ends every path but one early
 * return with adjustDownloaders(5).
 */
package com.alrarex.bbiservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.TransferDatabase;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final BackgroundDownloadService service;

    DownloadCompleteReceiver(BackgroundDownloadService service) {
        this.service = service;
    }

    /**
     * Adds a task through addSingleTask using the item's logical path, name and size, and returns
     * the id the database assigns; the restart branch starts the new download under that id.
     */
    private long enqueueDownload(FileItem item, String path, int taskType, String cloudPath) {
        TransferDatabase database = TransferDatabase.getInstance(this.service);
        return database.addSingleTask(item.logicalpath, path, 2, taskType, item.name, item.filesize, item, cloudPath);
    }

    /**
     * Posts a message to CloudConfig.uiHandler only when one is set; arg1 keeps only the low 32
     * bits of downloadId, e.g. 4294967297 arrives as 1.
     */
    private void notifyDownloaded(String groupPath) {
        TransferDatabase.getInstance(this.service.getApplicationContext());
        Message message = new Message();
        message.what = -101;
        message.arg1 = (int)this.service.downloadId;
        Bundle bundle = new Bundle();
        bundle.putString("group_path", groupPath);
        bundle.putInt("group_type", 4);
        bundle.putString("error_message", "file have been downloaded successfully");
        message.setData(bundle);
        Handler handler = CloudConfig.uiHandler;
        if(handler != null) {
            handler.sendMessage(message);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras read as 0, so an intent without loadState falls to the default branch and
        // only adjusts downloaders.
        int loadState = intent.getIntExtra("loadState", 0);
        int stateLoad = intent.getIntExtra("state_load", 0);
        long id = intent.getLongExtra("id", 0L);
        String groupPath = intent.getStringExtra("group_path");
        Logger.info("loadState=" + loadState);
        switch(loadState) {
            case -1:
                this.service.paused = true;
                break;
            case 3332:
                this.service.cancelled = true;
                break;
            case 3343:
                if(stateLoad == 2) {
                    // an id of -1 addresses every running downloader
                    if(id == -1L) {
                        // With no downloaders, completion is reported at once and the loop below
                        // does nothing.
                        if(this.service.downloaders.size() == 0) {
                            this.notifyDownloaded(groupPath);
                        }

                        // downloadId ends as the last key visited, which follows the map's
                        // iteration order.
                        for(Long key : (Set<Long>)this.service.downloaders.keySet()) {
                            long downloaderId = key;
                            this.service.cancelDownload((FileDownloader)this.service.downloaders.get(Long.valueOf(downloaderId)), groupPath);
                            this.service.downloadId = downloaderId;
                        }
                        break;
                    }

                    this.service.cancelDownload((FileDownloader)this.service.downloaders.get(Long.valueOf(id)), groupPath);
                }
                break;
            case 3363:
                if(stateLoad == 2) {
                    FileItem item = (FileItem)intent.getSerializableExtra("data");
                    String path = intent.getStringExtra("path");
                    String cloudPath = intent.getStringExtra("cloudPath");
                    // An incomplete restart request returns here and skips the adjustDownloaders
                    // call at the end.
                    if(item == null || StringUtils.isBlank(path) || StringUtils.isBlank(cloudPath)) {
                        Logger.debug("item == null || path isBlank || cloudPath isBlank = " + (item == null) + ";" + StringUtils.isBlank(path) + ";" + StringUtils.isBlank(cloudPath));
                        return;
                    }

                    // The old task is marked with status 1 and deleted before its downloader stops
                    // and a replacement task gets a new id.
                    TransferDatabase database = TransferDatabase.getInstance(context);
                    database.updateStatus(id, 1);
                    database.deleteTask(id);
                    this.service.stopDownloader((FileDownloader)this.service.downloaders.get(Long.valueOf(id)));
                    long newId = this.enqueueDownload(item, path, 2, cloudPath);
                    new TransferScheduler(this.service).startDownloadService(newId, item, path, false);
                }
                break;
            default:
                break;
        }

        this.service.adjustDownloaders(5);
    }
}
