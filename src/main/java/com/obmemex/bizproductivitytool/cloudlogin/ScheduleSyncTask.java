/*
 * Periodically checks the cloud sync state of the signed-in user's items and resets the ones whose
 * check fails. Each run first picks Dropbox or CloudService2 from the stored account name, then
 * handles scan groups, PDF files and snap files in that order. For each kind, rows in status 3 are
 * checked with the upload call and rows in status 5 with the download call, but only when they
 * were last modified between 4 minutes and 1 hour ago. A false answer sets the status back (to 0
 * after the status-3 pass, to 1 after the status-5 pass) and sends a local broadcast carrying -1.
 * The service fields and cloudType are set in doInBackground, so every helper depends on running
 * after it.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScheduleSyncTask extends BackgroundTask {

    /**
     * Set only when cloudType is the Dropbox type; the helpers use it only behind the same type
     * check.
     */
    private DropboxService dropboxService;
    /**
     * Created anew on each run when cloudType is the BBI type, and left unset otherwise.
     */
    private CloudService2 bbiService;
    private ScanGroupInfoDao scanStore;
    private FileInfoDao fileStore;
    private Context context;
    /**
     * Filled at the start of doInBackground and read by every upload and download helper to choose
     * the service.
     */
    private String cloudType = null;

    public ScheduleSyncTask(Context context) {
        super(context);
        this.context = context;
        // The DAOs are built once here and reused for every query of the run.
        scanStore = new ScanGroupInfoDao(context);
        fileStore = new FileInfoDao(context);
    }

    /**
     * Does nothing after a run; results reach other components only through the broadcasts sent
     * during processing.
     */
    @Override
    protected void onPostExecute(Object result) {

    }

    /**
     * True only when date is strictly earlier than now minus 4 minutes. Example: at 12:00, a date
     * of 11:55 is before 11:56, so true; 11:57 gives false and the caller skips the row.
     */
    private boolean checkTime4min(Date date) {
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Date currentDate = new Date();
        //240000 == 4 * 60 * 1000 ms == 4min
        cal2.setTime(new Date(currentDate.getTime() - 240000));
        cal.setTime(date);
        return cal.before(cal2);
    }

    /**
     * Same test with a one-hour margin. Example: at 12:00, a date of 11:10 is not before 11:00, so
     * false and the caller queries the service; 10:30 gives true.
     */
    private boolean checkTime1hour(Date date) {
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Date currentDate = new Date();
        //3600000 == 60 * 60 * 1000 ms == 1hour
        cal2.setTime(new Date(currentDate.getTime() - 3600000));
        cal.setTime(date);
        return cal.before(cal2);
    }

    /**
     * Asks the active service about a scan group using code 10001, with 1 here and 2 for download.
     * Returns false when cloudType matches neither type, which the caller treats as a failed
     * check.
     */
    private boolean uploadScanFile(String groupId, String deviceId) {
        boolean isUploadSuccess = false;

        if (cloudType.equals(AppConstants.CLOUD_TYPE_DROPBOX)) {
            // Dropbox gets the group as a folder path under /MyScan/, while CloudService2 gets the
            // bare group name plus the device id.
            isUploadSuccess = dropboxService.hasLocalRecords(1001, 1, "/MyScan/" + groupId);
        } else if (cloudType.equals(AppConstants.CLOUD_TYPE_BBI)) {
            isUploadSuccess = bbiService.startSync(10001, 1, groupId, deviceId);
        }
        return isUploadSuccess;
    }

    private boolean downloadScanFile(String groupId, String deviceId) {
        boolean isDownloadSuccess = false;

        if (cloudType.equals(AppConstants.CLOUD_TYPE_DROPBOX)) {
            isDownloadSuccess = dropboxService.hasLocalRecords(1001, 2, "/MyScan/" + groupId);
        } else if (cloudType.equals(AppConstants.CLOUD_TYPE_BBI)) {
            isDownloadSuccess = bbiService.startSync(10001, 2, groupId, deviceId);
        }
        return isDownloadSuccess;
    }

    private void processScanFiles(String userId, String deviceId) {
        // First pass: groups in status 3 are checked with the upload call (direction 1).
        ArrayList<ScanGroupInfo> scanGroupList = scanStore.findByAccUserIdAndStatus(userId, 3);
        Logger.logDebug(" scan group size [" + scanGroupList.size() + "]");
        if (scanGroupList != null && scanGroupList.size() > 0) {
            for (ScanGroupInfo scanInfo : scanGroupList) {
                Date date = scanInfo.getLastModifyTime();
                // Rows changed within the last 4 minutes are left for a later run.
                if (!checkTime4min(date)) {
                    continue;
                }
                String groupId = scanInfo.getScanGroupName();
                // Starting at true means rows older than an hour are neither queried nor reset.
                // Example: modified 30 minutes ago, both tests pass and the service is asked;
                // modified 3 hours ago, the row stays as it is.
                boolean isUploadSuccess = true;
                if (!checkTime1hour(date)) {
                    isUploadSuccess = uploadScanFile(groupId, deviceId);
                }
                if (!isUploadSuccess) {
                    // The reset is keyed on the local row id, while the service was given the
                    // group name.
                    long groupDocId = scanInfo.getScanGroupId();
                    // Resets every file row of this group for this user to status 0, not only a
                    // single file.
                    fileStore.updateStatusByScanGroupId(groupDocId, userId, 0);

                    Intent intent = new Intent("SCAN_UPLOAD_STATUS_UPDATED");
                    // The -1 is put as a long, so receivers must read it with a long getter.
                    intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, -1L);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }

        // Second pass: groups in status 5 use the download call (direction 2) and are reset to
        // status 1 on a false answer.
        ArrayList<ScanGroupInfo> scanGroupDownloadList = scanStore.findByAccUserIdAndStatus(userId, 5);
        Logger.logDebug("scan group size [" + scanGroupDownloadList.size() + "]");
        if (scanGroupList != null && scanGroupDownloadList.size() > 0) {
            for (ScanGroupInfo scanInfo : scanGroupDownloadList) {
                Date date = scanInfo.getLastModifyTime();
                if (!checkTime4min(date)) {
                    continue;
                }
                String groupId = scanInfo.getScanGroupName();
                boolean isDownloadSuccess = true;
                if (!checkTime1hour(date)) {
                    isDownloadSuccess = downloadScanFile(groupId, deviceId);
                }

                if (!isDownloadSuccess) {
                    long groupDocId = scanInfo.getScanGroupId();
                    fileStore.updateStatusByScanGroupId(groupDocId, userId, 1);

                    Intent intent = new Intent("SCAN_DOWNLOAD_STATUS_UPDATED");
                    intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, -1L);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * PDFs are identified by file name alone, with no folder prefix, using type 1002 for Dropbox
     * and 10002 for CloudService2.
     */
    private boolean uploadPdfFile(String fileName, String deviceId) {
        boolean isUploadSuccess = false;

        if (cloudType.equals(AppConstants.CLOUD_TYPE_DROPBOX)) {
            isUploadSuccess = dropboxService.hasLocalRecords(1002, 1, fileName);
        } else if (cloudType.equals(AppConstants.CLOUD_TYPE_BBI)) {
            isUploadSuccess = bbiService.startSync(10002, 1, fileName, deviceId);
        }
        return isUploadSuccess;
    }

    private boolean downloadPdfFile(String fileName, String deviceId) {
        boolean isDownloadSuccess = false;

        if (cloudType.equals(AppConstants.CLOUD_TYPE_DROPBOX)) {
            isDownloadSuccess = dropboxService.hasLocalRecords(1002, 2, fileName);
        } else if (cloudType.equals(AppConstants.CLOUD_TYPE_BBI)) {
            isDownloadSuccess = bbiService.startSync(10002, 2, fileName, deviceId);
        }
        return isDownloadSuccess;
    }

    /**
     * Same two-pass flow as processScanFiles, but a failed row is reset by its own file id rather
     * than by group.
     */
    private void processPdfFiles(String userId, String deviceId) {
        ArrayList<FileInfo> pdfFileList = fileStore.findByAccountIdAndFunctionAndStatus(userId, "PDF", 3);

        if (pdfFileList != null && pdfFileList.size() > 0) {
            for (FileInfo pdfFile : pdfFileList) {
                Date date = pdfFile.getLastModifyTime();
                if (!checkTime4min(date)) {
                    continue;
                }
                // The file name fills the slot that the scan flow gives to the group name.
                String groupId = pdfFile.getFileName();
                boolean isUploadSuccess = true;
                if (!checkTime1hour(date)) {
                    isUploadSuccess = uploadPdfFile(groupId, deviceId);
                }

                if (!isUploadSuccess) {
                    long id = pdfFile.getFileId();
                    fileStore.updateStatus(id, 0);

                    Intent intent = new Intent("PDF_UPLOAD_STATUS_UPDATED");
                    // PDF and snap broadcasts use KEY_FILE_UPDATE_RESULT, whereas the scan
                    // broadcasts use KEY_UPLOAD_RESULT.
                    intent.putExtra(AppConstants.KEY_FILE_UPDATE_RESULT, -1L);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }

        // Status 5 PDFs go through the download call and fall back to status 1.
        ArrayList<FileInfo> pdfDownloadFileList = fileStore.findByAccountIdAndFunctionAndStatus(userId, "PDF", 5);

        if (pdfDownloadFileList != null && pdfDownloadFileList.size() > 0) {
            for (FileInfo pdfFile : pdfDownloadFileList) {
                Date date = pdfFile.getLastModifyTime();
                if (!checkTime4min(date)) {
                    continue;
                }
                String groupId = pdfFile.getFileName();
                boolean isDownloadSuccess = true;
                if (!checkTime1hour(date)) {
                    isDownloadSuccess = downloadPdfFile(groupId, deviceId);
                }

                if (!isDownloadSuccess) {
                    long id = pdfFile.getFileId();
                    fileStore.updateStatus(id, 1);

                    Intent intent = new Intent("PDF_DOWNLOAD_STATUS_UPDATED");
                    intent.putExtra(AppConstants.KEY_FILE_UPDATE_RESULT, -1L);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Snap files use type 1003 for Dropbox and 10003 for CloudService2, again with the bare file
     * name.
     */
    private boolean uploadSnapFile(String groupId, String deviceId) {
        boolean isUploadSuccess = false;

        if (cloudType.equals(AppConstants.CLOUD_TYPE_DROPBOX)) {
            isUploadSuccess = dropboxService.hasLocalRecords(1003, 1, groupId);
        } else if (cloudType.equals(AppConstants.CLOUD_TYPE_BBI)) {
            isUploadSuccess = bbiService.startSync(10003, 1, groupId, deviceId);
        }
        return isUploadSuccess;
    }

    private boolean downloadSnapFile(String groupId, String deviceId) {
        boolean isDownloadSuccess = false;

        if (cloudType.equals(AppConstants.CLOUD_TYPE_DROPBOX)) {
            isDownloadSuccess = dropboxService.hasLocalRecords(1003, 2, groupId);
        } else if (cloudType.equals(AppConstants.CLOUD_TYPE_BBI)) {
            isDownloadSuccess = bbiService.startSync(10003, 2, groupId, deviceId);
        }
        return isDownloadSuccess;
    }

    /**
     * Mirrors processPdfFiles for SNAP rows, with extra debug logging in the download pass.
     */
    private void processSnapFiles(String userId, String deviceId) {
        ArrayList<FileInfo> snapFileList = fileStore.findByAccountIdAndFunctionAndStatus(userId, "SNAP", 3);

        Logger.logDebug(" snap files size [" + snapFileList.size() + "]");
        if (snapFileList != null && snapFileList.size() > 0) {
            for (FileInfo snapFile : snapFileList) {
                Date date = snapFile.getLastModifyTime();
                if (!checkTime4min(date)) {
                    continue;
                }
                String groupId = snapFile.getFileName();
                boolean isUploadSuccess = true;
                if (!checkTime1hour(date)) {
                    isUploadSuccess = uploadSnapFile(groupId, deviceId);
                }

                if (!isUploadSuccess) {
                    long id = snapFile.getFileId();
                    fileStore.updateStatus(id, 0);

                    Intent intent = new Intent("SNAP_UPLOAD_STATUS_UPDATED");
                    intent.putExtra(AppConstants.KEY_FILE_UPDATE_RESULT, -1L);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }

        // Download pass for snaps, resetting failed rows to status 1 like the other kinds.
        ArrayList<FileInfo> snapDownloadFileList = fileStore.findByAccountIdAndFunctionAndStatus(userId, "SNAP", 5);
        Logger.logDebug("snap files size [" + snapDownloadFileList.size() + "]");
        if (snapDownloadFileList != null && snapDownloadFileList.size() > 0) {
            for (FileInfo snapFile : snapDownloadFileList) {
                Date date = snapFile.getLastModifyTime();
                Logger.logDebug("lastDate = " + date);
                if (!checkTime4min(date)) {
                    Logger.logDebug(" no need to update");
                    continue;
                }
                String groupId = snapFile.getFileName();
                Logger.logDebug("snap file name = " + snapFile.getFileName());
                boolean isDownloadSuccess = true;
                if (!checkTime1hour(date)) {
                    isDownloadSuccess = downloadSnapFile(groupId, deviceId);
                }

                if (!isDownloadSuccess) {
                    Logger.logDebug(" chnage DB = " + snapFile.getFileName());
                    long id = snapFile.getFileId();
                    fileStore.updateStatus(id, 1);

                    Intent intent = new Intent("SNAP_DOWNLOAD_STATUS_UPDATED");
                    intent.putExtra(AppConstants.KEY_FILE_UPDATE_RESULT, -1L);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    Logger.logDebug(" not change DB  ");
                }
            }
        }
    }

    /**
     * All service setup happens here before any helper runs, since the helpers read cloudType and
     * the service fields.
     */
    @Override
    protected Object doInBackground(Object... params) {
        Logger.logWarning("  HandleRuningScheduleTask start");
        // The stored account name doubles as the cloud type; the comparisons below call equals on
        // the constants, so an unmatched name sets up neither service.
        cloudType = CloudUtil.getAccountName(context);
        String deviceId = DeviceInfo.getDeviceIdentifier(context);
        if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
            // Dropbox is a shared instance, so its context and session are applied again on every
            // run.
            dropboxService = DropboxService.getInstance();
            dropboxService.setContext(context);
            dropboxService.setApi(DropboxSession.getSession());
        } else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)) {
            bbiService = new CloudService2();
            bbiService.setContext(context);
        }
        long accountId = CloudUtil.getCurrentAccountId(context);
        String userId = CloudUtil.getCurrentUserId(context);

        // Skips all processing when accountId is 0 or userId is the string "0".
        if (accountId != 0l && !userId.equals("0")) {
            // Scans, then PDFs, then snaps; each pass reads and updates its own rows and sends its
            // own broadcasts.
            processScanFiles(userId, deviceId);
            processPdfFiles(userId, deviceId);
            processSnapFiles(userId, deviceId);
        }
        return null;
    }

}
