/*
 * Turns transfer result messages into stored status changes and local broadcasts for three kinds
 * of item: PDF, scan and snap. The kind is chosen from a marker inside the message's path.
 * dispatchMessage reads the path and a group type (upload, download, cancel upload or cancel
 * download) from each message's data. It rebuilds the four stores from the shared context, then
 * routes to one helper per outcome. Each helper looks up the record by the name after the marker,
 * changes its status only when it holds an expected value, and tells listeners through
 * LocalBroadcastManager. The context must be set before any message arrives, and the browsing flag
 * changes how the next download result is reported.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.util.ArrayList;

/**
 * The no-argument Handler constructor ties this handler to the Looper of the thread that first
 * creates it, which is the thread that loads the class, or the one calling getInstance after
 * reset. dispatchMessage is overridden so its work runs before the default Handler handling.
 */
public class TransferStatusHandler extends Handler {

    /**
     * Created eagerly when the class loads; after reset nulls it, getInstance builds a replacement
     * lazily, and that replacement starts with a null context and browsing false.
     */
    private static TransferStatusHandler instance = new TransferStatusHandler();

    /**
     * Used to build the stores, send every broadcast and check the network; it stays null until
     * setContext is called.
     */
    private Context context = null;

    /**
     * These four store fields are replaced from the current context at the start of every
     * dispatchMessage, so the private helpers below rely on a dispatch having begun.
     */
    private PdfRowItemListService pdfStore;
    private SnapRowItemListService snapStore;
    private ScanRowItemListService scanStore;
    private FileInfoDao fileInfoStore;

    private TransferStatusHandler() {
    }

    public static TransferStatusHandler getInstance() {
        if (instance == null) {
            instance = new TransferStatusHandler();
        }

        return instance;
    }

    /**
     * Drops the shared handler, so the next getInstance creates a fresh one.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * type is the group type (1 upload, 3 cancel upload) and status is the value written. A record
     * changes only while its status is 3. For type 1 the intent carries the item id when status is
     * 2 and -1 otherwise; for type 3 it carries the id. Example: a completion report calls (1,
     * path, 2), so a PDF at status 3 becomes 2 and PDF_UPLOAD_STATUS_UPDATED carries its id;
     * uploadFailed calls (1, path, 0), so the record becomes 0 and the intent carries -1.
     */
    private void updateTransferStatus(final int type, String path, int status) {
        try {
            long fileInfoId = -1;
            // The PDF marker is tested first, then scan, then snap, so a path containing several
            // markers is handled as the first one that matches.
            if (path.contains(AppConstants.PDF_MARKER)) {
                path = trimPath(path, AppConstants.PDF_MARKER);

                FileInfo fi = pdfStore.findPdfFileInfoByName(path);
                if (fi != null && fi.getStatus() == 3) {
                    pdfStore.updateStatus(fi.getFileId(), status);
                    if (type == 1) {
                        Intent intent = new Intent("PDF_UPLOAD_STATUS_UPDATED");
                        if (status == 2) {
                            fileInfoId = fi.getFileId();
                            intent.putExtra(AppConstants.KEY_FILE_INFO_ID, fileInfoId);
                        } else {
                            intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else if (type == 3) {
                        fileInfoId = fi.getFileId();
                        Intent intent = new Intent("PDF_CANCEL_UPLOAD_STATUS_UPDATED");
                        intent.putExtra(AppConstants.KEY_FILE_INFO_ID, fileInfoId);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                } else {
                    // A cancel-upload report still gets a reply carrying 1 when the record is
                    // missing or not at status 3; a plain upload report in that case sends
                    // nothing.
                    if (type == 3) {
                        Intent intent = new Intent("PDF_CANCEL_UPLOAD_STATUS_UPDATED");
                        intent.putExtra(AppConstants.KEY_FILE_INFO_ID, 1L);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            } else if (path.contains(AppConstants.SCAN_MARKER)) {
                path = trimPath(path, AppConstants.SCAN_MARKER);
                Logger.logDebug("trimmedPath scan : " + path);
                // The scan group is found by its trimmed name, and the first file with function
                // "SCANCROP" in that group stands for the whole group's status.
                ScanGroupInfo scanGroupInfo = scanStore.findScanGroupInfoByName(path);
                Logger.logDebug("getScanGroupID() scan : " + scanGroupInfo.getScanGroupId());
                ArrayList<FileInfo> alFileInfo = fileInfoStore.findByScanGroupIdAndFunction(
                        (Long) scanGroupInfo.getScanGroupId(), "SCANCROP");
                // When the group has no SCANCROP file, nothing is updated or broadcast, even for a
                // cancel.
                if (alFileInfo != null && alFileInfo.size() > 0) {
                    FileInfo scanFileInfo = alFileInfo.get(0);
                    if (scanFileInfo != null && scanFileInfo.getStatus() == 3) {
                        // The status is written for the whole group by its group id, not for the
                        // single file whose status was checked.
                        scanStore.updateStatusByScanGroupId(scanGroupInfo.getScanGroupId(), status);
                        if (type == 1) {
                            Intent intent = new Intent("SCAN_UPLOAD_STATUS_UPDATED");
                            if (status == 2) {
                                // Scan intents use KEY_UPLOAD_RESULT and carry the group id,
                                // whereas PDF and snap intents use KEY_FILE_INFO_ID and carry a
                                // file id.
                                intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, scanGroupInfo.getScanGroupId());
                            } else {
                                intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, -1L);
                            }
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } else if (type == 3) {
                            Intent intent = new Intent("SCAN_CANCEL_UPLOAD_STATUS_UPDATED");
                            intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, scanGroupInfo.getScanGroupId());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                    } else {
                        if (type == 3) {
                            Intent intent = new Intent("SCAN_CANCEL_UPLOAD_STATUS_UPDATED");
                            intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, 1L);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                }
            } else if (path.contains(AppConstants.SNAP_MARKER)) {
                path = trimPath(path, AppConstants.SNAP_MARKER);
                FileInfo fi = snapStore.findSnapFileInfoByName(path);
                if (fi != null && fi.getStatus() == 3) {
                    snapStore.updateSnapStatusInDB(fi.getFileId(), status);
                    if (type == 1) {
                        Intent intent = new Intent("SNAP_UPLOAD_STATUS_UPDATED");
                        if (status == 2) {
                            fileInfoId = fi.getFileId();
                            intent.putExtra(AppConstants.KEY_FILE_INFO_ID, fileInfoId);
                        } else {
                            intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else if (type == 3) {
                        fileInfoId = fi.getFileId();
                        Intent intent = new Intent("SNAP_CANCEL_UPLOAD_STATUS_UPDATED");
                        intent.putExtra(AppConstants.KEY_FILE_INFO_ID, fileInfoId);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                } else {
                    if (type == 3) {
                        Intent intent = new Intent("SNAP_CANCEL_UPLOAD_STATUS_UPDATED");
                        intent.putExtra(AppConstants.KEY_FILE_INFO_ID, 1L);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            } else {
                // A path with none of the three markers changes nothing and sends no broadcast.
                Logger.logDebug("file path format is incorrect, fail to retrieve file_info ID " + path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set through setBrowsing or directly. While true, the next download completion or failure
     * sends only a browsing result and clears the flag, skipping the record update.
     */
    public boolean browsing = false;

    /**
     * In browsing mode a scan or PDF path gets a browsing intent carrying 1. A snap path gets no
     * intent, but the flag is still cleared. Outside browsing mode the completed download is
     * recorded by handleDownloadCompleted.
     */
    private void finishBrowsing(String path) {
        if (browsing) {
            if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
                Intent intent = new Intent("SCAN_BROWSING_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, 1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
                Intent intent = new Intent("PDF_BROWSING_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_FILE_INFO_ID, 1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            browsing = false;
        } else {
            handleDownloadCompleted(path);
        }
    }

    /**
     * status is written only to a record currently at 5, and dispatchMessage always passes 1. The
     * cancel-download intent carrying 1 is sent whether or not a record was found or changed.
     * Exceptions here are not caught inside this method.
     */
    private void cancelDownload(String path, int status) {
        if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
            path = trimPath(path, AppConstants.SCAN_MARKER);
            Logger.logDebug("trimmedPath scan : " + path);
            ScanGroupInfo scanGroupInfo = scanStore.findScanGroupInfoByName(path);
            Logger.logDebug("getScanGroupID() scan : " + (scanGroupInfo == null ? null : scanGroupInfo.getScanGroupId()));
            // A missing scan group gives a null list here, so the update is skipped but the
            // broadcast below still goes out.
            ArrayList<FileInfo> alFileInfo = scanGroupInfo == null ? null : fileInfoStore.findByScanGroupIdAndFunction(
                (Long) scanGroupInfo.getScanGroupId(), "SCANCROP");
            if (alFileInfo != null && alFileInfo.size() > 0) {
                FileInfo scanFileInfo = alFileInfo.get(0);
                if (scanFileInfo.getStatus() == 5) {
                    scanStore.updateStatusByScanGroupId(scanGroupInfo.getScanGroupId(), status);
                }
            }
            Intent intent = new Intent("SCAN_CANCEL_DOWNLOAD_STATUS_UPDATED");
            intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, 1L);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
            path = trimPath(path, AppConstants.PDF_MARKER);
            FileInfo fi = pdfStore.findPdfFileInfoByName(path);

            if (fi != null && fi.getStatus() == 5) {
                pdfStore.updateStatus(fi.getFileId(), status);
            }
            Intent intent = new Intent("PDF_CANCEL_DOWNLOAD_STATUS_UPDATED");
            intent.putExtra(AppConstants.KEY_FILE_INFO_ID, 1L);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // Every path without a scan or PDF marker reaches this branch and is treated as a
            // snap.
            path = trimPath(path, AppConstants.SNAP_MARKER);
            FileInfo fi = snapStore.findSnapFileInfoByName(path);

            if (fi != null && fi.getStatus() == 5) {
                snapStore.updateSnapStatusInDB(fi.getFileId(), status);
            }
            Intent intent = new Intent("SNAP_CANCEL_DOWNLOAD_STATUS_UPDATED");
            intent.putExtra(AppConstants.KEY_FILE_INFO_ID, 1L);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * In browsing mode it mirrors finishBrowsing but sends -1. Otherwise markDownloadSucceeded
     * moves a record at status 5 to 1 and broadcasts -1. In both cases the error is then reported.
     */
    private void downloadFailed(String path, String error) {
        if (browsing) {
            if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
                Intent intent = new Intent("SCAN_BROWSING_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, -1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
                Intent intent = new Intent("PDF_BROWSING_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            // Cleared even for a snap path, which gets no browsing intent above.
            browsing = false;
        } else {
            markDownloadSucceeded(path);
        }

        // log
        if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
            reportError("SCAN", "DOWNLOAD", "path " + trimPath(path, AppConstants.SCAN_MARKER) + " exception " + error);
        } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
            reportError("PDF", "DOWNLOAD", "file " + trimPath(path, AppConstants.PDF_MARKER) + " exception " + error);
        } else {
            reportError("SNAP", "DOWNLOAD", "file " + trimPath(path, AppConstants.SNAP_MARKER) + " exception " + error);
        }

    }

    /**
     * Sends the report only when the network is available, and otherwise drops it. The task
     * receives eight strings: "MobileOffice", the category, the action, "ERROR", the description
     * and three empty strings.
     */
    private void reportError(String category, String action, String description) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            DeviceInfo.getImsi(context);
            new SendMessageTask(this.context).execute(new String[]{
                    "MobileOffice", category, action, "ERROR", description, "", "", ""});
        }
    }

    /**
     * Used only on the download-failure path. A record at status 5 is set to 1 and the kind's
     * download channel gets -1; the scan branch marks the whole group through its group id.
     */
    private void markDownloadSucceeded(String path) {
        try {
            if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
                path = trimPath(path, AppConstants.SCAN_MARKER);
                ScanGroupInfo scanGroupInfo = scanStore.findScanGroupInfoByName(path);
                ArrayList<FileInfo> alFileInfo = fileInfoStore.findByScanGroupIdAndFunction(
                    (Long) scanGroupInfo.getScanGroupId(), "SCANCROP");
                if (alFileInfo != null && alFileInfo.size() > 0) {
                    FileInfo scanFileInfo = alFileInfo.get(0);
                    if (scanFileInfo.getStatus() == 5) {
                        scanStore.updateStatusByScanGroupId(scanGroupInfo.getScanGroupId(), 1);
                        Intent intent = new Intent("SCAN_DOWNLOAD_STATUS_UPDATED");
                        intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, -1L);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
                path = trimPath(path, AppConstants.PDF_MARKER);
                FileInfo fi = pdfStore.findPdfFileInfoByName(path);
                if (fi != null && fi.getStatus() == 5) {
                    pdfStore.updateStatus(fi.getFileId(), 1);
                    Intent intent = new Intent("PDF_DOWNLOAD_STATUS_UPDATED");
                    intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } else {
                //snap
                if (path.contains(AppConstants.SNAP_MARKER)) {
                    path = trimPath(path, AppConstants.SNAP_MARKER);
                    FileInfo fi = snapStore.findSnapFileInfoByName(path);
                    if (fi != null && fi.getStatus() == 5) {
                        snapStore.updateSnapStatusInDB(fi.getFileId(), 1);
                        Intent intent = new Intent("SNAP_DOWNLOAD_STATUS_UPDATED");
                        intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception e) {
            // On any exception listeners still receive -1 on the download channel picked by
            // marker, so a waiting screen gets an answer.
            Logger.logInfo("updateDBWithDownloadSuccess exception:" + e.getMessage());
            if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
                Intent intent = new Intent("SCAN_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, -1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
                Intent intent = new Intent("PDF_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                //snap
                Intent intent = new Intent("SNAP_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Delegates with type 1 and status 0, so a record at status 3 goes to 0 and the upload intent
     * carries -1. The error is then reported.
     */
    private void uploadFailed(String path, String error) {
        updateTransferStatus(1, path, 0);

        // log
        if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
            reportError("SCAN", "UPLOAD", "path " + trimPath(path, AppConstants.SCAN_MARKER) + " exception " + error);
        } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
            reportError("PDF", "UPLOAD", "file " + trimPath(path, AppConstants.PDF_MARKER) + " exception " + error);
        } else {
            reportError("SNAP", "UPLOAD", "file " + trimPath(path, AppConstants.SNAP_MARKER) + " exception " + error);
        }
    }

    /**
     * Returns the text after the first occurrence of the marker, which is the record name the
     * stores look up. Example: for a path made of a folder, the marker and "doc1", the result is
     * "doc1". The parameter receives all three markers, not only the PDF one.
     */
    private String trimPath(String path, String pdfMarker) {
        int index = path.indexOf(pdfMarker);
        // indexOf locates the marker's start, and adding its length skips past it; the method
        // expects the marker to occur in path.
        path = path.substring(index + pdfMarker.length());
        Logger.logDebug("trimmed path : " + path);
        return path;
    }

    /**
     * A record at status 5 is set to 2, and then the kind-specific steps run. A record that is
     * missing or not at 5 has its downloaded data deleted, at type path 111, 222 or 333 joined
     * with the trimmed name. Any exception sends -1 on the kind's download channel.
     */
    private void handleDownloadCompleted(String path) {
        try {
            if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
                path = trimPath(path, AppConstants.SCAN_MARKER);
                ScanGroupInfo scanGroupInfo = scanStore.findScanGroupInfoByName(path);
                ArrayList<FileInfo> alFileInfo = fileInfoStore.findByScanGroupIdAndFunction(
                        (Long) scanGroupInfo.getScanGroupId(), "SCANCROP");
                if (alFileInfo != null && alFileInfo.size() > 0) {
                    FileInfo scanFileInfo = alFileInfo.get(0);
                    if (scanFileInfo.getStatus() == 5) {
                        scanStore.updateStatusByScanGroupId(scanGroupInfo.getScanGroupId(), 2);
                        // The group folder is the type path for 111 joined directly with the
                        // trimmed group name, and group.inf sits inside it.
                        String groupInfoPath = StorageUtil.buildTypePath(111) + path
                                + "/group.inf";
                        Logger.logDebug(" groupInfoPath = " + groupInfoPath);

                        // The page order is rebuilt from the downloaded group.inf and stored
                        // through a fresh ScanGroupInfoDao before the broadcast, so listeners
                        // reading the group afterwards see the stored order.
                        String pageOrder = scanStore.getCroppedFileIds((long)scanGroupInfo.getScanGroupId(), groupInfoPath);
                        Logger.logDebug(" pageOrder = " + pageOrder);
                        ScanGroupInfoDao scanGroupInfoDao = new ScanGroupInfoDao(context);
                        scanGroupInfoDao.updatePageOrder(scanGroupInfo.getScanGroupId(), pageOrder);
                        Intent intent = new Intent("SCAN_DOWNLOAD_STATUS_UPDATED");
                        // The success intent carries the group id and the group name, unlike the
                        // -1 sent on failure.
                        intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, scanGroupInfo.getScanGroupId());
                        intent.putExtra(AppConstants.KEY_GROUP_NAME, scanGroupInfo.getScanGroupName());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        // A completed download whose group file is not at status 5 is removed from
                        // disk instead of recorded.
                        StorageUtil.deletePath(StorageUtil.buildTypePath(111) + path);
                    }
                }

            } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
                path = trimPath(path, AppConstants.PDF_MARKER);
                FileInfo fi = pdfStore.findPdfFileInfoByName(path);
                if (fi != null && fi.getStatus() == 5) {
                    pdfStore.updateStatus(fi.getFileId(), 2);
                    // Runs after the status update and before the broadcast, with the trimmed file
                    // name.
                    BitmapUtil.renderPdfFirstPageGray(path);
                    Intent intent = new Intent("PDF_DOWNLOAD_STATUS_UPDATED");
                    intent.putExtra(AppConstants.KEY_FILE_INFO_ID, fi.getFileId());
                    intent.putExtra(AppConstants.KEY_FILE_NAME, path);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    // A finished PDF download whose record is missing or not at status 5 is
                    // deleted from the 222 type path.
                    StorageUtil.deletePath(StorageUtil.buildTypePath(222) + path);
                }

            } else {
                //snap
                if (path.contains(AppConstants.SNAP_MARKER)) {
                    path = trimPath(path, AppConstants.SNAP_MARKER);
                    FileInfo fi = snapStore.findSnapFileInfoByName(path);
                    if (fi != null && fi.getStatus() == 5) {
                        snapStore.updateSnapStatusInDB(fi.getFileId(), 2);
                        Intent intent = new Intent("SNAP_DOWNLOAD_STATUS_UPDATED");
                        intent.putExtra(AppConstants.KEY_FILE_INFO_ID, fi.getFileId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        // The same cleanup for snaps uses the 333 type path.
                        StorageUtil.deletePath(StorageUtil.buildTypePath(333) + path);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logInfo("updateDBWithDownloadSuccess exception:" + e.getMessage());
            if (path != null && path.contains(AppConstants.SCAN_MARKER)) {
                Intent intent = new Intent("SCAN_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, -1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (path != null && path.contains(AppConstants.PDF_MARKER)) {
                Intent intent = new Intent("PDF_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                //snap
                Intent intent = new Intent("SNAP_DOWNLOAD_STATUS_UPDATED");
                intent.putExtra(AppConstants.KEY_FILE_INFO_ID, -1L);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Must be called before the first message, since the stores and broadcasts in dispatchMessage
     * use this value.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setBrowsing(boolean browsing) {
        this.browsing = browsing;
    }

    /**
     * Every message, whatever its what code, first rebuilds the stores and reads the bundle. Then
     * super.dispatchMessage runs, so a posted callback or handleMessage still sees the message
     * afterwards.
     */
    @Override
    public void dispatchMessage(Message msg) {

        Logger.logWarningWithTag("BizProductivityTools", "********handler dispathch messgae msg.what [ " + msg.what + "]");
        pdfStore = new PdfRowItemListService(context);
        snapStore = new SnapRowItemListService(context);
        scanStore = new ScanRowItemListService(context);
        fileInfoStore = new FileInfoDao(context);

        int groupType;
        // The keys "group_path" and "group_type" come from the message bundle. A missing type
        // reads as 0 and matches no branch, and a missing path is null and is skipped by the
        // checks below.
        String srcPath = msg.getData().getString("group_path");
        groupType = msg.getData().getInt("group_type");

        Logger.logWarningWithTag("BizProductivityTools", "******&&&&&groupType[" + groupType + "] srcPath [" + srcPath + "]");

        // groupType: 1 upload, 2 download, 3 cancel upload, 4 cancel download
        switch (msg.what) {
            // Code 700 is handled as a completion report: type 1 records an upload with status 2,
            // type 2 finishes a download, type 3 records a cancelled upload with status 0, and
            // type 4 cancels a download with status 1.
            case 700: {
                Logger.logDebugWithTag("BizProductivityTools", "groupType[" + groupType + "srcPath [" + srcPath + "]");
                if (groupType == 1) {
                    Logger.logDebugWithTag("BizProductivityTools", "file=" + srcPath + " upload" + " completed ");
                    // A null or empty path skips the work, so no status change or broadcast
                    // happens for it.
                    if (srcPath != null && !srcPath.equals("")) {
                        updateTransferStatus(1, srcPath, 2);
                    }
                } else if (groupType == 2) {
                    Logger.logDebugWithTag("BizProductivityTools", "file=" + srcPath + " download" + " completed ");
                    if (srcPath != null && !srcPath.equals("")) {
                        finishBrowsing(srcPath);
                    }
                } else if (groupType == 3) {
                    Logger.logDebugWithTag("BizProductivityTools", "file=" + srcPath + "cancel upload" + " completed ");
                    if (srcPath != null && !srcPath.equals("")) {
                        updateTransferStatus(3, srcPath, 0);
                    }
                } else if (groupType == 4) {
                    Logger.logDebugWithTag("BizProductivityTools", "file=" + srcPath + "cancel download" + " completed ");
                    if (srcPath != null && !srcPath.equals("")) {
                        cancelDownload(srcPath, 1);
                    }
                }
                break;
            }
            // Code -101 is handled as a failure report, with the text read from "error_message".
            // Types 1 and 2 go to the failure helpers; types 3 and 4 are handled exactly as in the
            // completion case.
            case -101: {
                String error = msg.getData().getString("error_message");
                if (groupType == 1) {
                    Logger.logDebugWithTag("BizProductivityTools", "file=" + srcPath + " upload" + " failed");

                    if (srcPath != null && !srcPath.equals("")) {
                        uploadFailed(srcPath, error);
                    }
                } else if (groupType == 2) {
                    Logger.logDebugWithTag("BizProductivityTools", "file=" + srcPath + " download" + " failed");
                    if (srcPath != null && !srcPath.equals("")) {
                        downloadFailed(srcPath, error);
                    }
                } else if (groupType == 3) {
                    Logger.logDebugWithTag("BizProductivityTools", "****file=" + srcPath + " cancel upload" + " failed");
                    if (srcPath != null && !srcPath.equals("")) {
                        updateTransferStatus(3, srcPath, 0);
                    }
                } else if (groupType == 4) {
                    Logger.logDebugWithTag("BizProductivityTools", "****file=" + srcPath + " cancel download" + " failed");
                    if (srcPath != null && !srcPath.equals("")) {
                        cancelDownload(srcPath, 1);
                    }
                }
                break;
            }
            default:
                break;
        }
        // Reached for every message, including codes other than 700 and -101, which are otherwise
        // ignored.
        super.dispatchMessage(msg);
    }
}
