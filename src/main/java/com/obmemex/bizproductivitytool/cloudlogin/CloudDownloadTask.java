/*
 * Downloads one scan, PDF or snap item from the user's cloud storage in the background and reports
 * failure to the shared TransferStatusHandler. doInBackground takes a task id, a file name and a
 * cloud type. It configures either the Dropbox singleton or a new CloudService2 with that same
 * handler, then calls the download method for that id. The file name and task id are kept in
 * fields so sendStatus can build the group path after an exception. cloudType and currentTaskId
 * are static, so the most recently started task sets them for every instance.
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
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;

public class CloudDownloadTask extends BackgroundTask {

    private Context context;
    String fileName = "";
    PdfRowItemListService localCache;
    ScanRowItemListService localSettings;
    private TransferStatusHandler resultHandler;

    /**
     * Static: all instances share this value, and it is set by whichever task last ran
     * doInBackground.
     */
    private static String cloudType;
    public static int currentTaskId;

    private DropboxService dropboxService;
    private CloudService2 bbiService;

    public CloudDownloadTask(Context context) {
        super(context);
        this.context = context;
        localCache = new PdfRowItemListService(this.context);
        localSettings = new ScanRowItemListService(this.context);
        resultHandler = TransferStatusHandler.getInstance();
        resultHandler.setContext(context);
    }

    // reports the status of the current download to the transfer handler
    private void sendStatus(int status) {
        Message message = Message.obtain();
        message.what = status;
        Bundle b = new Bundle();
        // Ids map to folders: 10001 gives /MyScan/, 10002 gives /MyPDF/, 10003 gives /MySnap/. For
        // example, id 10002 with file a.pdf yields group_path /MyPDF/a.pdf. Any other id leaves
        // group_path unset, while group_type 2 is still sent.
        switch (currentTaskId) {
            case 10001:
                b.putString("group_path", "/MyScan/" + fileName);
                break;
            case 10002:
                b.putString("group_path", "/MyPDF/" + fileName);
                break;
            case 10003:
                b.putString("group_path", "/MySnap/" + fileName);
                break;
        }
        b.putInt("group_type", 2);
        message.setData(b);

        if (resultHandler != null) {
            resultHandler.sendMessage(message);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params must hold three entries: a numeric task id, the file name and the cloud type. The
        // parse runs outside the try, so a non-numeric id is not turned into a -101 status.
        Integer taskId = Integer.parseInt(params[0].toString());
        String deviceID = DeviceInfo.getDeviceIdentifier(context);
        fileName = params[1].toString();
        cloudType = params[2].toString();
        currentTaskId = taskId;

        Logger.logWarningWithTag("BizProductivityTools", "download task start ...");
        Logger.logDebug("id [" + taskId + "] device [" + deviceID + "] filename[" + fileName + "]cloud type [" + cloudType + "]");

        if (AppConstants.CLOUD_DROPBOX.equals(cloudType)) {
            dropboxService = DropboxService.getInstance();
            dropboxService.setContext(context);
            dropboxService.setHandler(resultHandler);
            dropboxService.setApi(DropboxSession.getSession());
        } else if (AppConstants.CLOUD_HKT.equals(cloudType)) {
            bbiService = new CloudService2();
            bbiService.setContext(context);
            bbiService.setHandler(resultHandler);
        }

        // A thrown exception is reported as status -101 with the group path; this method sends
        // nothing on success.
        try {

            // An unknown id, or a cloud type that is neither Dropbox nor HKT, falls through with
            // no download and no status.
            switch (taskId) {
                case 10001:
                    if (AppConstants.CLOUD_DROPBOX.equals(cloudType)) {
                        dropboxService.downloadScanFiles2Local(deviceID,
                                fileName);
                    } else if (AppConstants.CLOUD_HKT.equals(cloudType)) {
                        bbiService.resyncScanFile(deviceID, fileName);
                    }
                    break;
                case 10002:
                    if (AppConstants.CLOUD_DROPBOX.equals(cloudType)) {
                        dropboxService.downloadPdfFile2Local(deviceID, fileName);
                    } else if (AppConstants.CLOUD_HKT.equals(cloudType)) {
                        bbiService.downloadPdfItem(deviceID, fileName);
                    }
                    break;
                case 10003:
                    if (AppConstants.CLOUD_DROPBOX.equals(cloudType)) {
                        dropboxService.downloadSnapFiles2Local(deviceID,
                                fileName);
                    } else if (AppConstants.CLOUD_HKT.equals(cloudType)) {
                        bbiService.downloadSnapItem(deviceID, fileName);
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.logInfo("Browsing download exception: " + e.getMessage());
            sendStatus(-101);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
    }

}
