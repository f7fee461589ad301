/*
 * Starts the upload of one named folder to Dropbox or CloudService2, chosen by a cloud type, for
 * one of three type codes. doInBackground stores the type and name, prepares the matching client
 * with the shared TransferStatusHandler as handler, and calls the per-type upload method with the
 * device identifier. Any further progress reporting goes through that handler from the clients.
 * This class itself sends a status message, with what -101, only when an upload call throws.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;

public class UploadTask extends BackgroundTask {

    private DropboxService dropboxService;
    private CloudService2 bbiService;
    private TransferStatusHandler cloudManager;
    /**
     * Static, like cloudType, so every UploadTask instance reads and writes the same value;
     * sendStatus uses whichever task set it last.
     */
    private static int fileType;
    private static String cloudType;
    private Context context;
    /**
     * Per instance, unlike the two static fields; taken from params[1] and used to build
     * group_path.
     */
    private String groupName = "";

    public UploadTask(Context context) {
        super(context);
        Logger.logWarning("UploadTask initialising...");
        cloudManager = TransferStatusHandler.getInstance();
        cloudManager.setContext(context);
        this.context = context;
    }

    /**
     * Posts a Message with the given what code, group_type 1 and a group_path built from the type
     * code: type 10002 and name "Q3" give "/MyPDF/Q3". An unknown type adds no group_path.
     */
    private void sendStatus(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        Bundle bundle = new Bundle();
        switch (fileType) {
            case 10001:
                bundle.putString("group_path", "/MyScan/" + groupName);
                break;
            case 10002:
                bundle.putString("group_path", "/MyPDF/" + groupName);
                break;
            case 10003:
                bundle.putString("group_path", "/MySnap/" + groupName);
                break;
            default:
                break;
        }
        bundle.putInt("group_type", 1);
        msg.setData(bundle);
        // The handler comes from getInstance in the constructor; the check only guards against
        // that returning null.
        if (cloudManager != null) {
            cloudManager.sendMessage(msg);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // This local variable shadows the static field of the same name; both get the same parsed
        // value, and the switch below reads the local one.
        int fileType = Integer.parseInt(params[0].toString());
        String folderName = params[1].toString();
        UploadTask.cloudType = params[2].toString();
        UploadTask.fileType = fileType;
        this.groupName = folderName;

        Logger.logWarning(" start doSeverRequest");

        // Passed as the first argument to whichever upload method runs.
        String imie = DeviceInfo.getDeviceIdentifier(this.context);

        Logger.logWarning("id = " + fileType);
        Logger.logWarning("device = " + imie);
        Logger.logWarning("filename = " + folderName);
        Logger.logWarning("fileType = " + UploadTask.fileType);
        Logger.logWarning("cloudType = " + UploadTask.cloudType);

        // An unmatched cloud type creates neither client, so the switch makes no call and no
        // status is sent.
        if (AppConstants.CLOUD_DROPBOX
                .equals(cloudType)) {
            dropboxService = DropboxService.getInstance();
            dropboxService.setContext(context);
            dropboxService.setHandler(cloudManager);
            dropboxService.setApi(DropboxSession.getSession());
        } else if (AppConstants.CLOUD_HKT
                .equals(cloudType)) {
            bbiService = new CloudService2();
            bbiService.setContext(context);
            bbiService.setHandler(cloudManager);
        }
        try {
            switch (fileType) {
                case 10001:
                    /** Scan: */
                    if (AppConstants.CLOUD_DROPBOX
                            .equals(cloudType)) {
                        dropboxService.uploadScan(imie, folderName);
                    } else if (AppConstants.CLOUD_HKT
                            .equals(cloudType)) {
                        bbiService.uploadScanFolder(imie, folderName);
                    }
                    break;
                case 10002:
                    /** Pdf: */
                    if (AppConstants.CLOUD_DROPBOX
                            .equals(cloudType)) {
                        dropboxService.uploadPdf(imie, folderName);
                    } else if (AppConstants.CLOUD_HKT
                            .equals(cloudType)) {
                        bbiService.savePdfToRemote(imie, folderName);
                    }
                    break;
                case 10003:
                    /** Snap: */
                    if (AppConstants.CLOUD_DROPBOX
                            .equals(cloudType)) {
                        dropboxService.uploadSnap(imie, folderName);
                    } else if (AppConstants.CLOUD_HKT
                            .equals(cloudType)) {
                        bbiService.saveSnapToRemote(imie, folderName);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Only a thrown exception produces a status here; a normal return sends nothing from
            // this class.
            Logger.logInfoWithTag("BizProductivityTools", "Browsing upload exception: " + e.getMessage());
            sendStatus(-101);
        }
        return null;
    }

    /**
     * Empty; callers learn the outcome only through messages posted to the shared handler.
     */
    @Override
    protected void onPostExecute(Object result) {
    }
}
