/*
 * Background task that downloads one cloud file to a local destination and reports errors through
 * the shared TransferStatusHandler. The constructor switches that handler into browsing mode.
 * doInBackground reads the type, source, destination, file name and cloud type, then prepares
 * either the DropboxService instance or a new CloudService2 with the handler. It then dispatches
 * on the type code. Dropbox downloads pass 1001, 1002 or 1003 and the file name; HKT downloads
 * pass the /MyScan, /MyPDF or /MySnap album instead. An exception in the download step produces a
 * -101 message with group type 2.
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

public class DownloadTask extends BackgroundTask {

    private Context context;

    PdfRowItemListService folderStore;
    ScanRowItemListService recordStore;
    private DropboxService dropboxService;
    private CloudService2 bbiFileService;
    /**
     * cloudType and fileType are static, so every instance shares them; sendGroupMessage reads the
     * fileType set by the latest doInBackground call.
     */
    private static String cloudType;
    private static int fileType;
    String fileName = "";
    String srcPath = "";
    String destPath = "";

    private TransferStatusHandler notifier;

    /**
     * constructor
     *
     * @param context context of application
     */
    public DownloadTask(Context context) {
        super(context);
        this.context = context;
        this.folderStore = new PdfRowItemListService(this.context);
        this.recordStore = new ScanRowItemListService(this.context);
        this.notifier = TransferStatusHandler.getInstance();
        this.notifier.setContext(context);
        // Browsing mode is set on the handler as soon as the task is constructed, before any
        // download runs.
        notifier.setBrowsing(true);
    }

    // sends a status message for the current file group to the handler
    private void sendGroupMessage(int messageContent) {

        // Unlike the cancel tasks, group_path holds only the type folder, without the file name;
        // for example, type 10003 gives "/MySnap/". An unrecognised type puts no group_path in the
        // bundle.
        Message m = Message.obtain();
        m.what = messageContent;
        Bundle b = new Bundle();

        switch (fileType) {
            case 10001:
                b.putString("group_path", "/MyScan/");
                break;

            case 10002:
                b.putString("group_path", "/MyPDF/");
                break;
            case 10003:
                b.putString("group_path", "/MySnap/");
                break;

        }

        b.putInt("group_type", 2);
        m.setData(b);

        if (notifier != null) {
            notifier.sendMessage(m);
        }
    }

    /**
     * downloads the given file from the selected cloud
     */
    @Override
    protected Object doInBackground(Object... args) {

        // The first argument is parsed from its string form, so an Integer or a numeric string
        // both work. A non-numeric value, or fewer than five arguments, throws before the try
        // block.
        Integer type = Integer.parseInt(args[0].toString());
        String deviceIMEI = DeviceInfo.getDeviceIdentifier(context);
        srcPath = args[1].toString();
        destPath = args[2].toString();
        fileName = args[3].toString();
        cloudType = args[4].toString();
        fileType = type;

        Logger.logDebug("Download ; device=" + deviceIMEI + ";fileName="
                + fileName);
        Logger.logDebug("Download ;srcPath=" + srcPath);
        Logger.logDebug("Download ;destPath=" + destPath);
        Logger.logDebug("Download ;cloudType=" + cloudType);
        Logger.logDebug("Download ;fileType=" + fileType);

        // Service setup also happens outside the try, so a failure here propagates instead of
        // producing the -101 message. An unknown cloud type leaves both services null, and the
        // switch below calls nothing.
        if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {

            dropboxService = DropboxService.getInstance();
            dropboxService.setContext(context);
            dropboxService.setHandler(notifier);
            dropboxService.setApi(DropboxSession.getSession());

        } else if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {

            bbiFileService = new CloudService2();
            bbiFileService.setContext(context);
            bbiFileService.setHandler(notifier);

        }

        try {

            // Each type code maps to a Dropbox code 1001 to 1003 and to an HKT album folder. For
            // example, 10002 with Dropbox calls downloadCloudFile(src, dest, 1002, name), and with
            // HKT calls downloadToFolder(src, dest, "/MyPDF"). fileName is not passed on the HKT
            // path.
            switch (fileType) {
                case 10001:

                    if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
                        dropboxService.downloadCloudFile(srcPath, destPath,
                                1001, fileName);

                    } else if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {
                        String album = "/MyScan";
                        bbiFileService.downloadToFolder(srcPath, destPath, album);
                    }

                    break;
                case 10002:

                    if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {

                        dropboxService.downloadCloudFile(srcPath, destPath,
                                1002, fileName);

                    } else if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {
                        String album = "/MyPDF";
                        bbiFileService.downloadToFolder(srcPath, destPath, album);
                    }
                    break;

                case 10003:

                    if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {

                        dropboxService.downloadCloudFile(srcPath, destPath,
                                1003, fileName);
                    } else if (AppConstants.CLOUD_TYPE_HKT.equals(cloudType)) {
                        String album = "/MySnap";
                        bbiFileService.downloadToFolder(srcPath, destPath, album);
                    }

                    break;

            }
        } catch (Exception e) {
            // Errors are logged and posted as -101 with the group folder; the task still returns
            // null and onPostExecute does nothing.
            Logger.logInfo("Browsing download exception: " + e.getMessage());
            sendGroupMessage(-101);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
    }

}
