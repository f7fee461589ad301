/*
 * Renames one stored item, first in the chosen cloud account and then in the local database and on
 * disk, and reports the outcome by local broadcast. doInBackground reads six positional
 * parameters, prepares either a Dropbox client or a CloudService2 client with the shared
 * TransferStatusHandler as handler, and dispatches on the type code to one of three rename
 * methods. Each rename method calls the cloud only when fileStatus is 2 and changes the database
 * row only after that step succeeds. It moves local files only when the database update changed a
 * row. The cloud clients are created in doInBackground, so a public rename method needing the
 * cloud must not be called before it has run.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;
import android.content.Intent;

import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every doInBackground call overwrites the argument fields, so they always describe the most
 * recent run of this instance.
 */
public class RenameTask extends BackgroundTask {

    private String oldFileName = null;
    private String newFileName = null;
    private long fileId;
    private int fileStatus;
    private int fileType;
    /**
     * Compared against AppConstants.CLOUD_DROPBOX and AppConstants.CLOUD_HKT; any other value
     * leaves both cloud clients null.
     */
    private String cloudType;
    /**
     * Singleton shared with every other task, handed to whichever cloud client is created as its
     * message handler.
     */
    private TransferStatusHandler cloudManager;
    private Context context;
    PdfRowItemListService fileStore;
    ScanRowItemListService settingsStore;
    /**
     * Set in doInBackground only when cloudType matches the Dropbox constant; otherwise it stays
     * null.
     */
    private DropboxService dropboxService;
    private CloudService2 bbiService;

    /**
     * Rebinds the shared TransferStatusHandler to this context, so the most recently constructed
     * task decides which context that singleton holds.
     */
    public RenameTask(Context context) {
        super(context);
        this.context = context;
        fileStore = new PdfRowItemListService(this.context);
        settingsStore = new ScanRowItemListService(this.context);
        cloudManager = TransferStatusHandler.getInstance();
        cloudManager.setContext(context);
    }

    /**
     * Nothing runs on completion; listeners learn the result only from the broadcast sent at the
     * end of doInBackground.
     */
    @Override
    protected void onPostExecute(Object result) {
    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean isSuccess = true;
        // params needs at least six entries: old name, new name, numeric id, integer status,
        // integer type code and cloud type. A missing entry or non-numeric id, status or type
        // throws here, before the try block, so no broadcast is sent at all.
        oldFileName = params[0].toString();
        newFileName = params[1].toString();
        fileId = Long.parseLong(params[2].toString());
        fileStatus = Integer.parseInt(params[3].toString());
        fileType = Integer.parseInt(params[4].toString());
        cloudType = params[5].toString();

        Logger.logWarning("rename task start ...");
        Logger.logWarning("oldFileName [" + oldFileName + "] newFileName ["
                + newFileName + "] fileId [" + fileId + "] " + "fileStatus ["
                + fileStatus + "] " + "fileType[" + fileType + "] "
                + "cloudType [" + cloudType + "]");

        // Only one client is prepared. For an unmatched cloud type both stay null, and with
        // fileStatus 2 each rename method then takes a branch that makes no cloud call.
        if (AppConstants.CLOUD_DROPBOX
                .equals(cloudType)) {
            dropboxService = DropboxService.getInstance();
            dropboxService.setContext(context);
            dropboxService.setHandler(cloudManager);
            // The Dropbox service is a shared instance, so its context, handler and session are
            // reset on every run.
            dropboxService.setApi(DropboxSession.getSession());
        } else if (AppConstants.CLOUD_HKT
                .equals(cloudType)) {
            bbiService = new CloudService2();
            bbiService.setContext(context);
            bbiService.setHandler(cloudManager);
        }
        // Any exception thrown by a rename method is caught here and reported as a failed rename
        // rather than ending the task.
        try {
            switch (fileType) {
                case 10001:
                    isSuccess = renameScanFile(oldFileName, fileId, newFileName, cloudType, fileStatus);
                    break;
                case 10002:
                    isSuccess = renamePdfFile(oldFileName, fileId, newFileName, cloudType, fileStatus);
                    break;
                case 10003:
                    isSuccess = renameSnapFile(oldFileName, fileId, newFileName, cloudType, fileStatus);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logInfo("Browsing download exception: " + e.getMessage());
            isSuccess = false;
        }

        // Action and extras differ per type: scans send the id under KEY_UPLOAD_RESULT plus both
        // names, PDFs and snaps send the id under KEY_FILE_ID and only the new name. On failure
        // the id is replaced by -1L, which is how receivers tell the two cases apart. A type code
        // outside 10001 to 10003 sends nothing.
        switch (fileType) {
            case 10001:
                Intent intent = new Intent("SCAN_RENAME_STATUS_UPDATED");
                if (isSuccess) {
                    intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, fileId);
                    intent.putExtra(AppConstants.KEY_NEW_FILE_NAME, newFileName);
                    intent.putExtra(AppConstants.KEY_OLD_FILE_NAME, oldFileName);
                } else {
                    intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, -1L);
                    intent.putExtra(AppConstants.KEY_NEW_FILE_NAME, newFileName);
                    intent.putExtra(AppConstants.KEY_OLD_FILE_NAME, oldFileName);
                }
                // LocalBroadcastManager delivers only to receivers registered inside this app
                // process.
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            case 10002:
                Intent intent2 = new Intent("PDF_RENAME_STATUS_UPDATED");
                if (isSuccess) {
                    intent2.putExtra(AppConstants.KEY_FILE_ID, fileId);
                    intent2.putExtra(AppConstants.KEY_FILE_NAME, newFileName);
                } else {
                    intent2.putExtra(AppConstants.KEY_FILE_ID, -1L);
                    intent2.putExtra(AppConstants.KEY_FILE_NAME, newFileName);
                }
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                break;
            case 10003:
                Intent intent3 = new Intent("SNAP_RENAME_STATUS_UPDATED");
                if (isSuccess) {
                    intent3.putExtra(AppConstants.KEY_FILE_ID, fileId);
                    intent3.putExtra(AppConstants.KEY_FILE_NAME, newFileName);
                } else {
                    intent3.putExtra(AppConstants.KEY_FILE_ID, -1L);
                    intent3.putExtra(AppConstants.KEY_FILE_NAME, newFileName);
                }
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Renames a scan group: optional cloud rename, then the group name through ScanGroupInfoDao,
     * then the image folder and its thumbnail folder. Unlike the other two methods, result starts
     * as true, so any status other than 2 goes straight to the local steps. Returns false for a
     * null argument, a fileId of 0 or a failed cloud step, and true otherwise, even when no row
     * was updated.
     */
    public boolean renameScanFile(String oldFileName, long fileId, String newFileName, String cloudType, int fileStatus) {
        boolean result = true;

        // A fileId of 0 counts as missing, the same as a null name or cloud type.
        if (oldFileName != null && fileId != 0 && cloudType != null && newFileName != null) {
            // The device identifier is passed to the cloud call alongside the old and new names.
            String number = DeviceInfo.getDeviceIdentifier(context);

            // Only status 2 triggers a cloud call; any other status keeps result true and renames
            // locally only.
            if (fileStatus == 2) {
                if (cloudType.equals(AppConstants.CLOUD_DROPBOX)) {
                    try {
                        result = dropboxService.renameScanGroup(oldFileName, newFileName, number);
                    } catch (com.dropbox.client2.exception.DropboxException e) {
                        result = false;
                        Logger.logInfoWithTag("BizProductivityTools", " dropbox rename scan file exception: "
                                + e.getMessage());
                    }
                } else if (cloudType.equals(AppConstants.CLOUD_HKT)) {
                    try {
                        result = bbiService.uploadScanItem(number, oldFileName, newFileName);
                    } catch (Exception e) {
                        result = false;
                        Logger.logInfoWithTag("BizProductivityTools", " acmecloud rename scan file exception: "
                                + e.getMessage());
                    }
                }
            }

            if (result) {
                FileInfoDao fileInfoDao = new FileInfoDao(context);
                // The group's owner is read from its first file with function SCANCROP; if the
                // group has none, userId stays "0" and the default path is chosen.
                ArrayList<FileInfo> filesOfGroup = fileInfoDao.findByScanGroupIdAndFunction(fileId, "SCANCROP");
                String userId = "0";
                if (filesOfGroup.size() > 0) {
                    userId = filesOfGroup.get(0).getUserId();
                }
                String parentPath = "";

                // A non-null userId other than "0" selects the typed path, anything else,
                // including null, the default path; both builders get the same code 111.
                if (userId != null && !userId.equals("0")) {
                    parentPath = StorageUtil.buildTypePath(111);
                } else {
                    parentPath = StorageUtil.buildDefaultPath(111);
                }
                Date lastVisitedDate = new Date();
                ScanGroupInfoDao scanGroupInfoDao = new ScanGroupInfoDao(context);
                // Renames the group row and stamps it with the current time. The folders move only
                // when at least one row changed, so an unknown fileId leaves the disk untouched.
                int updateCount = scanGroupInfoDao.updateGroupName(fileId, newFileName, lastVisitedDate);
                if (updateCount != 0) {
                    String oldLocalPath = parentPath;
                    String newLocalPath = parentPath;
                    // The name is appended directly, so parentPath must already end with a
                    // separator: "/x/" plus "A" gives "/x/A/".
                    oldLocalPath += oldFileName + "/";
                    newLocalPath += newFileName + "/";
                    File oldFolderName = new File(oldLocalPath);
                    File newFolderName = new File(newLocalPath);
                    // Only an existing folder is moved, and the boolean from renameTo does not
                    // affect result.
                    if (oldFolderName.exists()) {
                        oldFolderName.renameTo(newFolderName);
                    }

                    // Thumbnails are kept in a folder of the same name under PATH_SUFFIX, so
                    // that folder must be renamed together with the image folder.
                    String oldThumbPath = parentPath + AppConstants.PATH_SUFFIX;
                    // Built from the same parentPath as the image folder, so both folders follow
                    // the same user choice made above.
                    String newThumbPath = parentPath + AppConstants.PATH_SUFFIX;
                    oldThumbPath += oldFileName + "/";
                    newThumbPath += newFileName + "/";
                    File oldThumbFolderName = new File(oldThumbPath);
                    File newThumbFolderName = new File(newThumbPath);
                    if (oldThumbFolderName.exists()) {
                        oldThumbFolderName.renameTo(newThumbFolderName);
                    }
                    result = true;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Renames one snap file: optional cloud rename, then its database row, then the file under the
     * path built from code 333. result starts false and becomes true when no cloud call is needed,
     * either for a status other than 2 or for an unmatched cloud type. A caught cloud exception
     * therefore leaves it false and skips the local steps.
     */
    public boolean renameSnapFile(String oldFileName, long fileId, String newFileName, String cloudType, int fileStatus) {
        boolean result = false;

        if (oldFileName != null && fileId != 0 && cloudType != null && newFileName != null) {
            String number = DeviceInfo.getDeviceIdentifier(context);

            if (fileStatus == 2) {
                if (cloudType.equals(AppConstants.CLOUD_DROPBOX)) {
                    try {
                        result = dropboxService.renameSnapFile(oldFileName, newFileName, number);
                    } catch (com.dropbox.client2.exception.DropboxException e) {
                        Logger.logInfoWithTag("BizProductivityTools", " dropbox rename snap file exception: "
                                + e.getMessage());
                    }
                } else if (cloudType.equals(AppConstants.CLOUD_HKT)) {
                    try {
                        result = bbiService.uploadSnapItem(number, oldFileName, newFileName);
                    } catch (Exception e) {
                        Logger.logInfoWithTag("BizProductivityTools", " acmecloud rename snap file exception: "
                                + e.getMessage());
                    }
                } else {
                    result = true;
                }
            } else {
                result = true;
            }

            if (result) {
                Date lastVisitedDate = new Date();
                FileInfoDao fileInfoDao = new FileInfoDao(context);
                // Read before the update; only its userId is used afterwards, to choose between
                // the typed and the default path.
                FileInfo snapFileInfo = fileInfoDao.findById(fileId);
                // Changes name and modification time in one call; 0 means no row matched and
                // nothing on disk is touched.
                int updateCount = fileInfoDao.updateFileNameAndLastModifyTime(fileId, newFileName, lastVisitedDate);

                if (updateCount != 0) {
                    String parentPath = "";
                    String userId = snapFileInfo.getUserId();
                    if (userId != null && (!userId.equals("0"))) {
                        parentPath = StorageUtil.buildTypePath(333);
                    } else {
                        parentPath = StorageUtil.buildDefaultPath(333);
                    }

                    String oldLocalPath = parentPath;
                    String newLocalPath = parentPath;
                    // No trailing separator here, since the path names a file rather than a
                    // folder.
                    oldLocalPath += oldFileName;
                    newLocalPath += newFileName;
                    File oldSnapFileName = new File(oldLocalPath);
                    File newSnapFileName = new File(newLocalPath);
                    if (oldSnapFileName.exists()) {
                        oldSnapFileName.renameTo(newSnapFileName);
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same sequence as renameSnapFile for a PDF under the path built from code 222, plus renaming
     * the .jpg beside it that shares the PDF's base name. Unlike the snap version, it checks the
     * row for null before reading its userId and falls back to the default path.
     */
    public boolean renamePdfFile(String oldFileName, long fileId, String newFileName, String cloudType, int fileStatus) {
        Logger.logWarningWithTag("BizProductivityTools","  renamePDFFile start ");
        Logger.logDebugWithTag("BizProductivityTools","  oldFileName[" + oldFileName + "] newFileName [" + newFileName + "] fileStatus[" + fileStatus + "]");
        boolean result = false;

        if (oldFileName != null && fileId != 0 && cloudType != null && newFileName != null) {
            String number = DeviceInfo.getDeviceIdentifier(context);

            if (fileStatus == 2) {
                if (cloudType.equals(AppConstants.CLOUD_DROPBOX)) {
                    try {
                        result = dropboxService.renamePdfFile(oldFileName, newFileName, number);
                    } catch (com.dropbox.client2.exception.DropboxException e) {
                        result = false;
                        Logger.logInfoWithTag("BizProductivityTools", " dropbox rename snap file exception: "
                                + e.getMessage());
                    }
                } else if (cloudType.equals(AppConstants.CLOUD_HKT)) {
                    try {
                        result = bbiService.uploadPdfItem(number, oldFileName, newFileName);
                    } catch (Exception e) {
                        result = false;
                        Logger.logInfoWithTag("BizProductivityTools", " acmecloud rename snap file exception: "
                                + e.getMessage());
                    }
                } else {
                    result = true;
                }
            } else {
                result = true;
            }

            if (result) {
                Logger.logWarningWithTag("BizProductivityTools", "rename file in cloud success");
                Date lastVisitedDate = new Date();
                FileInfoDao fileInfoDao = new FileInfoDao(context);
                // Fetched before the update; a null row, null userId or userId "0" selects the
                // default path below.
                FileInfo pdfFileInfo = fileInfoDao.findById(fileId);
                int updateCount = fileInfoDao.updateFileNameAndLastModifyTime(fileId, newFileName, lastVisitedDate);

                if (updateCount != 0) {
                    String parentPath = "";
                    if (pdfFileInfo != null
                            && pdfFileInfo.getUserId() != null
                            && (!pdfFileInfo.getUserId().equals("0"))) {
                        parentPath = StorageUtil.buildTypePath(222);
                    } else {
                        parentPath = StorageUtil.buildDefaultPath(222);
                    }

                    Logger.logDebugWithTag("BizProductivityTools","  pdfHomePath [" + parentPath + "]");

                    String oldLocalPath = parentPath;
                    String newLocalPath = parentPath;

                    oldLocalPath += oldFileName;
                    newLocalPath += newFileName;
                    File oldPdfFileName = new File(oldLocalPath);
                    File newPdfFileName = new File(newLocalPath);
                    if (oldPdfFileName.exists()) {
                        oldPdfFileName.renameTo(newPdfFileName);
                    }

                    // rename jpg file
                    String oldJpgName = oldFileName.substring(0, oldFileName.lastIndexOf(".")) + ".jpg";
                    // Both base names are cut at the last dot, so "report.v2.pdf" becomes
                    // "report.v2.jpg". A name without a dot makes substring throw; doInBackground
                    // catches that and broadcasts -1L, after the PDF itself has already been
                    // moved.
                    String newJpgName = newFileName.substring(0, newFileName.lastIndexOf(".")) + ".jpg";
                    String oldJpgPath = parentPath;
                    String newJpgPath = parentPath;

                    oldJpgPath += oldJpgName;
                    newJpgPath += newJpgName;
                    File oldJpgFile = new File(oldJpgPath);
                    File newJpgFile = new File(newJpgPath);
                    // Like the PDF move, an absent image is skipped without affecting result.
                    if (oldJpgFile.exists()) {
                        // After a failed rename, the old image is kept.
                        oldJpgFile.renameTo(newJpgFile);
                    }
                    result = true;
                }
            } else {
                // Only logged; result stays false and no local change is made.
                Logger.logWarningWithTag("BizProductivityTools", "rename file in cloud faild");
            }
        }
        return result;
    }
}
