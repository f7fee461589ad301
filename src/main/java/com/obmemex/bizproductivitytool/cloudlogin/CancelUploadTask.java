/*
 * Background task that takes a file type code, a file name and a cloud type, and calls the chosen
 * cloud service for that file. For Dropbox it calls the matching pause...DownloadSilently method
 * on the DropboxService instance. For HKT it calls the matching download...File method on a new
 * CloudService2 with the device identifier. Both services report to the shared
 * TransferStatusHandler. Any exception inside the try block becomes a -101 message with group type
 * 4; nothing happens after execution.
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

public class CancelUploadTask extends BackgroundTask {

    private Context context;
    private DropboxService dropboxService;
    private CloudService2 bbiService;
    private int fileType;
    private String fileName;
    /**
     * Static, so every instance of this class sees the cloud type from the most recent
     * doInBackground call.
     */
    private static String cloudType;
    private TransferStatusHandler notifier;

    /**
     * constructor
     *
     * @param context context of application
     */
    public CancelUploadTask(Context context) {
        super(context);
        this.context = context;
        // The handler gets the context here and is passed to the service, so service callbacks and
        // the error message go to the same object.
        notifier = TransferStatusHandler.getInstance();
        notifier.setContext(context);
    }

    /**
     * cancels the pending transfer of the given file on the selected cloud
     */
    @Override
    protected Object doInBackground(Object... args) {

        // Expects [Integer file type, file name, cloud type]. These reads sit outside the try, so
        // a wrong type or a short array throws without posting -101.
        fileType = (Integer) args[0];
        fileName = args[1].toString();
        cloudType = args[2].toString();

        Logger.logWarning("******start cancelling job");

        try {

            String deviceIMEI = DeviceInfo.getDeviceIdentifier(context);

            // Only the service matching the cloud type is created. An unrecognised type leaves
            // both null, and the switch then does nothing, because each branch checks the type
            // again.
            if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
                dropboxService = DropboxService.getInstance();
                dropboxService.setContext(context);
                dropboxService.setHandler(notifier);
                dropboxService.setApi(DropboxSession.getSession());

            } else if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {

                bbiService = new CloudService2();
                bbiService.setContext(context);
                bbiService.setHandler(notifier);
            }

            Logger.logWarning("device : " + deviceIMEI);
            Logger.logWarning("fileNameValue : " + fileName);
            Logger.logWarning("fileType : " + fileType);
            Logger.logWarning("cloudType : " + cloudType);

            // 10001 is scan, 10002 is PDF and 10003 is snap, the same codes that sendGroupMessage
            // maps to folders; other codes fall through with no call.
            switch (fileType) {

                case 10001:

                    if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
                        dropboxService.pauseScanDownloadSilently(deviceIMEI,
                                fileName);
                    } else if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {
                        bbiService.downloadScanFile(deviceIMEI, fileName);
                    }

                    break;
                case 10002:
                    if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
                        dropboxService.pausePdfDownloadSilently(deviceIMEI,
                                fileName);
                    } else if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {
                        bbiService.downloadPdfFile(deviceIMEI, fileName);
                    }
                    break;
                case 10003:

                    if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {

                        dropboxService.pauseSnapDownloadSilently(deviceIMEI,
                                fileName);
                    } else if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {
                        bbiService.downloadSnapFile(deviceIMEI, fileName);
                    }

                    break;

            }
        } catch (Exception e) {
            // The error is only logged and reported as -101 to the handler; doInBackground still
            // returns null and onFailure is empty.
            Logger.logInfoWithTag("BizProductivityTools", "cancel upload exception : " + e.getMessage());
            sendGroupMessage(-101);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {

    }

    @Override
    protected void onFailure(Object result) {

    }

    /**
     * Posts the given code with group_path set to the type folder plus file name, for example
     * 10001 and "s.jpg" give "/MyScan/s.jpg", and group_type 4. An unknown type leaves group_path
     * out of the bundle.
     */
    private void sendGroupMessage(int messageContent) {

        Message m = Message.obtain();
        m.what = messageContent;
        Bundle b = new Bundle();
        switch (fileType) {
            case 10001:
                b.putString("group_path", "/MyScan/"
                        + fileName);
                break;

            case 10002:
                b.putString("group_path", "/MyPDF/"
                        + fileName);
                break;
            case 10003:
                b.putString("group_path", "/MySnap/"
                        + fileName);
                break;

        }

        b.putInt("group_type", 4);
        m.setData(b);

        if (notifier != null) {
            notifier.sendMessage(m);
        }

    }

}
