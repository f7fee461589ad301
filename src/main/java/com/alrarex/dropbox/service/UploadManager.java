/*
 * Queues uploads in TransferDatabase under transfer type 1 and starts BackgroundUploadService.
 * startUploads pairs each local file with the destination at the same index in paths, so setPaths
 * must be called first with a list in the same order and at least as long. It drops stored rows
 * that match a file's name and destination, skips files that are missing or empty, inserts the
 * rest with status 0, and starts the service with the first new id. startNextUpload moves on to
 * the next pending row, or resets the database when none is left.
 */
package com.alrarex.dropbox.service;

import android.content.Context;
import android.content.Intent;

import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.TransferRecord;
import com.alrarex.dropbox.model.UploadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class UploadManager {
    private String pathType;
    /**
     * Destination folders matched to filepaths by index; the list is stored as passed.
     */
    private ArrayList paths;
    private Context context;

    public UploadManager(Context c) {
        this.context = c;
    }

    /**
     * Same scan as in DownloadManager; here remote is the local file's name and local is its
     * destination folder.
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
     * Each item becomes one entry in every parallel list, and its file name is the last part of
     * its local path. The 1 is the same type value that startUploads reads rows by.
     */
    private ArrayList insertUploads(ArrayList info, ArrayList ustatus) {

        ArrayList startIds = new ArrayList();

        int itemsSize = info.size();
        UploadItem transInfo;

        ArrayList<String> srcs = new ArrayList<String>();
        ArrayList<String> dsts = new ArrayList<String>();
        ArrayList<String> filenames = new ArrayList<String>();
        ArrayList<Integer> isfiles = new ArrayList<Integer>();
        ArrayList<Integer> filetypes = new ArrayList<Integer>();

        if (itemsSize != 0) {

            for (int i = 0; i < itemsSize; i++) {
                transInfo = (UploadItem) info.get(i);
                int status = (Integer) ustatus.get(i);
                File path = new File(transInfo.filePath);
                srcs.add(transInfo.filePath);
                dsts.add(transInfo.uploadPath);
                filenames.add(path.getName());
                filetypes.add(transInfo.fileType);
                isfiles.add(transInfo.isFile);
            }
            startIds = TransferDatabase.getInstance(context).insertTransferBatch(srcs, dsts, 1,
                                                                                    ustatus,
                                                                                    filenames,
                                                                                    info,
                                                                                    filetypes,
                                                                                    isfiles);

        }

        return startIds;
    }

    private void startUploadService(long id) {

        Intent startService = new Intent(context, BackgroundUploadService.class);
        startService.putExtra("id", id);
        startService.putExtra("pathType", pathType);
        context.startService(startService);
    }

    /**
     * Always returns false, so in startUploads every matching stored row is deleted and the first
     * inserted id is always used.
     */
    public static boolean canUpload(Context context) {
        return false;
    }

    /**
     * Returns 0 when the context or database is null, or when filepaths is empty, and -1
     * otherwise.
     */
    public int startUploads(ArrayList filepaths, String title, Integer filetype) {
        int resultStatus = 0;
        ArrayList startIds = null;
        TransferDatabase db = TransferDatabase.getInstance(context);
        if (context == null || db == null) {
            return resultStatus;
        }

        int size = filepaths.size();

        long startId = -1;
        ArrayList<UploadItem> items = new ArrayList<UploadItem>();
        ArrayList<Integer> ustatus = new ArrayList<Integer>();
        if (size != 0) {
            ArrayList finfo = db.getFilesByTransferType(1);
            boolean canUpload = canUpload(context);

            int i = 0;

            for (String filePath : (ArrayList<String>) filepaths) {

                File path = new File(filePath);

                // Example: for the file "/s/a.pdf" with destination "/r", a stored row with
                // fileName "a.pdf" and destpath "/r" is found and then deleted.
                long identifier = findFileId(finfo, path.getName(), (String) paths.get(i));
                if (identifier != -1) {
                    if (!canUpload) {
                        db.deleteFile(identifier);
                    }
                }

                // A missing or zero-length file is not queued, but any stored row that matched it
                // has already been deleted.
                if (path.exists() && path.length() > 0) {
                    items.add(new UploadItem((String) paths.get(i), filePath, filetype,
                                                Integer.valueOf(0)));
                    ustatus.add(0);
                }
                // i advances for every input path, including skipped ones, so paths stays aligned
                // with filepaths.
                i++;
            }
            // When every file was skipped, nothing is inserted and no service starts, but the
            // method still returns -1.
            startIds = insertUploads(items, ustatus);

            if (startId == -1) {
                if (startIds.size() > 0 && !canUpload(context)) {
                    startId = (Long) startIds.get(0);
                }
            }
            if (startId != -1) {
                startUploadService(startId);
            }
            resultStatus = -1;
        }
        return resultStatus;
    }

    /**
     * An id of -1 means no pending file is left, and then the database is reset. Only rows of type
     * 1 start the upload service.
     */
    public void startNextUpload(long lastId, int networkStatus) {

        TransferRecord fileInfo = TransferDatabase.getInstance(context).getNextPendingFile(lastId, networkStatus);

        if (fileInfo.id != -1L) {
            if (fileInfo.transferType == 1 && !canUpload(context)) {
                startUploadService(fileInfo.id);
            }
        } else {
            TransferDatabase.getInstance(context).reset();
        }
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    public void setPaths(ArrayList paths) {
        this.paths = paths;
    }

}
