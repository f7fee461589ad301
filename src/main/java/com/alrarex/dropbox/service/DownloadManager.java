/*
 * Queues downloads in TransferDatabase under transfer type 2 and starts BackgroundDownloadService.
 * startDownloads first deletes rows that have the same file name and destination as a new item. It
 * then batch-inserts every item with status 0 and hands the first new id to the service.
 * startNextDownload asks the database for the pending file after the last id, starts the service
 * for it if its type is 2, and resets the database when no such file remains. Call setPathType
 * before starting anything, because each start intent carries that value.
 */
package com.alrarex.dropbox.service;

import android.content.Context;
import android.content.Intent;

import com.alrarex.dropbox.database.Logger;
import com.alrarex.dropbox.database.NotificationHelper;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.TransferRecord;
import com.alrarex.dropbox.model.TransferUpdate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager {

    /**
     * Sent as the "pathType" extra with every start intent; it stays null until setPathType is
     * called.
     */
    private String pathType;
    private Context context;

    public DownloadManager(Context c) {
        this.context = c;
        logCreate();
    }

    /**
     * Scans the records in order and returns the id of the first one whose fileName equals remote
     * and whose destpath equals local. It returns -1 when either argument is null or nothing
     * matches.
     */
    private long findFileId(ArrayList results, String remote, String local) {
        if (remote == null || local == null) {
            return -1;
        }

        Iterator<TransferRecord> it = results.iterator();
        while (it.hasNext()) {
            TransferRecord file = it.next();
            if (remote.equals(file.fileName) && local.equals(file.destpath)) {
                return file.id;
            }
        }
        return -1;
    }

    /**
     * Splits the items into parallel lists by index, so entry i of each list describes the same
     * item, and dstatus must match them in length and order. An empty input inserts nothing and
     * returns an empty list. The trailing 2 is the same type value that startDownloads reads rows
     * by.
     */
    private ArrayList insertDownloads(ArrayList info, ArrayList dstatus) {

        Logger.logStep("insertDownLoads onStart");
        ArrayList startIds = new ArrayList();

        int itemsSize = info.size();

        TransferUpdate transInfo;

        Logger.logInfo("items size [" + itemsSize + "]");
        ArrayList<String> srcs = new ArrayList<String>();
        ArrayList<String> dsts = new ArrayList<String>();
        ArrayList<String> filenames = new ArrayList<String>();
        ArrayList<Integer> isfiles = new ArrayList<Integer>();
        ArrayList<Integer> filetypes = new ArrayList<Integer>();

        if (itemsSize != 0) {

            for (int i = 0; i < itemsSize; i++) {
                transInfo = (TransferUpdate) info.get(i);
                srcs.add(transInfo.srcpath);
                dsts.add(transInfo.destPath);
                filenames.add(transInfo.filename);
                filetypes.add(transInfo.fileType);
                isfiles.add(transInfo.isFile);
            }
            startIds = TransferDatabase.getInstance(context).insertTransferBatchNoIds(srcs, dsts, dstatus,
                                                                                        filenames,
                                                                                        isfiles,
                                                                                        filetypes,
                                                                                        2);

            Logger.logStep("insertDownLoads onEnd");
        }

        return startIds;
    }

    private void logCreate() {
        Logger.logInfo("U onCreate");
    }

    /**
     * Always returns false.
     */
    public static boolean canDownload(Context context) {

        return false;
    }

    /**
     * Always returns false, so every check that negates it, in startDownloads and
     * startNextDownload, passes.
     */
    public static boolean canDownloadOnMobile(Context context) {
        return false;
    }

    /**
     * Returns 0 for a null list and -1 otherwise, even when the list is empty. finfo is read once,
     * before any deletes, so two equal items in the same call are both inserted.
     */
    public int startDownloads(List info, boolean showToast) {

        int resultStatus = 0;

        Logger.logStep("Download onStart");

        if (info != null) {
            TransferUpdate transInfo;
            ArrayList startIds = null;
            ArrayList finfo = TransferDatabase.getInstance(context).getFilesByTransferType(2);
            int size = info.size();
            long startId = -1;
            ArrayList<TransferUpdate> items = new ArrayList<TransferUpdate>();
            ArrayList<Integer> dstatus = new ArrayList<Integer>();
            for (int i = 0; i < size; i++) {

                transInfo = (TransferUpdate) info.get(i);
                long identifier = findFileId(finfo, transInfo.filename, transInfo.destPath);
                if (identifier != -1) {
                    Logger.logInfo("file [" + identifier + "] is existed in DB");
                    // Deleting the stored duplicate makes a re-queued file replace its old row
                    // instead of adding a second one.
                    TransferDatabase.getInstance(context).deleteFile(identifier);
                }
                items.add((TransferUpdate) transInfo);
                dstatus.add(0);
            }

            startIds = insertDownloads(items, dstatus);

            // startId is still -1 here and the mobile check always passes, so the first inserted
            // id starts the service whenever anything was inserted. The list elements must be Long
            // for the cast to work.
            if (startId == -1 && !canDownloadOnMobile(context)) {
                if (startIds.size() > 0) {
                    startId = (Long) startIds.get(0);
                }
            }

            if (startId != -1) {
                Logger.logInfo("startId [" + startId + "]");
                startDownloadService(startId);

            }
            // The notification is shown even when nothing was inserted.
            NotificationHelper.getInstance().showNotification(context);
            resultStatus = -1;
        }
        return resultStatus;
    }

    public void startDownloadService(long id) {

        Logger.logStep("startDownloadService onStart");
        Intent startService = new Intent(context, BackgroundDownloadService.class);
        startService.putExtra("id", id);
        startService.putExtra("pathType", pathType);
        context.startService(startService);
        Logger.logStep("startDownloadService onEnd");

    }

    /**
     * An id of -1 means no pending file is left, and then the database is reset. Only rows of type
     * 2 start the download service.
     */
    public void startNextDownload(long lastId, int networkStatus) {

        Logger.logStep(" UpDownloadManager startNext onStart");
        TransferRecord fileInfo = TransferDatabase.getInstance(context).getNextPendingFile(lastId, networkStatus);

        Logger.logInfo("fileInfo.loadStatus = " + fileInfo.transferType + " " + networkStatus + " " + fileInfo.destpath);
        Logger.logInfo("lastid = "+lastId+" , id = "+fileInfo.id);
        if (fileInfo.id != -1L) {
            if (fileInfo.transferType == 2 && !canDownloadOnMobile(context)) {
                startDownloadService(fileInfo.id);
            } else if (fileInfo.transferType == 1 && canDownload(context)) {

            }
        } else {
            TransferDatabase.getInstance(context).reset();
        }
        Logger.logStep(" UpDownloadManager startNext onEnd");
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }
}
