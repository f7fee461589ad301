/*
 * Uploads one fax page in the background and, for the last page of a send, submits the fax.
 * Non-PDF paths go through the activity's processPage, then HttpRequestClient uploads the file and
 * putResultEntry records the server name. Only the job whose nextJobIndex equals imageCount calls
 * submitSendFax; the others return 1512. onPostExecute acts only for the activity's current send
 * group: it closes the progress dialog and shows the outcome.
 */
package com.obmemex.bizproductivitytool.efax;

import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.util.AppConfig;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.HttpRequestClient;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.Date;

class SendFaxTask extends AsyncTask {
    final EFaxSendActivity activity;
    private volatile boolean running = true;
    String imagePath = null;
    int uploadCount = 0;
    String phoneNumber = null;
    String senderKey;
    int fileKey;

    public SendFaxTask(EFaxSendActivity activity) {
        this.activity = activity;
    }

    protected Integer uploadAndSend(Object... messages) {
        // Exactly four arguments are read in this order. Fewer throw
        // ArrayIndexOutOfBoundsException, and a non-numeric file key throws NumberFormatException.
        this.phoneNumber = (String) messages[0];
        this.imagePath = (String) messages[1];
        this.senderKey = (String) messages[2];
        this.fileKey = Integer.parseInt((String) messages[3]);

        Logger.logDebug("SendFaxAsyncTask - imagePath " + this.imagePath);
        Logger.logDebug("SendFaxAsyncTask - fileKey " + this.fileKey);
        Logger.logDebug("SendFaxAsyncTask - phoneNumber " + this.phoneNumber);
        Logger.logDebug("SendFaxAsyncTask - phoneNumber " + this.phoneNumber);
        String header = "userLoginId:" + activity.userLoginId + ";password:" + activity.password
                + ";";
        Logger.logDebug("SendFaxAsyncTask - header: userLoginId:" + activity.userLoginId);

        HttpRequestClient client = new HttpRequestClient(AppConfig.fileUploadUrl, header);
        // A null or empty path skips the upload but still counts toward the job total below.
        if (this.imagePath != null && !this.imagePath.equals("")) {
            String tempfilePath = null;
            String fileName = null;

            // Example: /a/b/p1.jpg gives p1.jpg. A path without a slash is kept whole, since
            // lastIndexOf returns -1.
            fileName = this.imagePath.substring(this.imagePath.lastIndexOf("/") + 1,
                    this.imagePath.length());

            // The suffix check is case-sensitive, so only paths ending in pdf or PDF are uploaded
            // unchanged.
            if (!this.imagePath.endsWith("pdf") && !this.imagePath.endsWith("PDF")) {
                String path = activity.processPage(this.imagePath, fileName, this.fileKey,
                        activity.imageCount);
                tempfilePath = path;
            } else {
                tempfilePath = this.imagePath;
            }

            if (tempfilePath != null) {
                String[] fileNameArry = tempfilePath.split("/");
                fileName = fileNameArry[fileNameArry.length - 1];
                Logger.logDebug("Selected Rotated FilePath: " + fileName + " in: " + tempfilePath);
            }
            String fileInServer = null;
            if (tempfilePath != null && !tempfilePath.equals("")) {

                Logger.logWarning("SendFaxAsyncTask - upload file to OSB, fileKey = " + this.fileKey);
                Logger.logDebug("SendFaxAsyncTask - efaxRotatedPath: " + tempfilePath + //
                        "; fileName : " + fileName);
                fileInServer = client.uploadFile(tempfilePath, fileName);

                Logger.logDebug("SendFaxAsyncTask - fileInServer: " + fileInServer);
            }

            // This return comes before nextJobIndex, so a failed upload does not advance the job
            // count.
            if (fileInServer == null || fileInServer.equals("")) {
                Logger.logWarning("SendFaxAsyncTask - upload files to OSB, fileKey = " + this.fileKey
                        + " fail");
                return 1506;
            }

            Logger.logWarning("SendFaxAsyncTask - upload files to OSB, fileKey = " + this.fileKey
                    + " success");
            Logger.logWarning("SendFaxAsyncTask - addFileNameInServer ");

            this.activity.putResultEntry(this.fileKey, fileInServer, this.senderKey);
        }

        Logger.logWarning("SendFaxAsyncTask - addUploadFilsCount ");
        // Example: with imageCount 3, the jobs getting 1 and 2 return 1512 and only the one
        // getting 3 submits, unless isSending is already true.
        this.uploadCount = this.activity.nextJobIndex();

        if (!this.activity.isSending && this.uploadCount == this.activity.imageCount) {
            // With no recorded uploads, nothing is submitted and 1506 is returned.
            if (this.activity.resultMap != null && this.activity.resultMap.size() != 0) {
                return this.activity.submitSendFax(this.phoneNumber, senderKey);
            }
            return 1506;
        }

        return 1512;
    }

    protected void handleResult(Integer theState) {
        super.onPostExecute(theState);
        // Results from other send groups, 1512 results and anything arriving after isSending is
        // set are ignored. A null senderKey throws here.
        if (!this.activity.isSending && senderKey.equals(this.activity.sendGroupId)
                && !theState.equals(1512)) {
            this.activity.fileName2 = null;
            this.activity.fileName1 = null;
            // PdfGenerateCallback calls addAll on selectedImagePaths, so it has to be re-created
            // before the next send.
            this.activity.selectedImagePaths = null;
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
            if (theState.equals(1509)) {
                // Setting isSending makes later results of this group skip this block and stops
                // later jobs from submitting again.
                this.activity.isSending = true;
                this.activity.showDialog(1509);

            } else if (theState.equals(1506)) {
                this.activity.isSending = true;
                this.activity.showDialog(1506);
            } else if (theState.equals(1505)) {
                this.activity.isSending = true;

                //  e-fax quota counter
                if (this.activity.efaxType != null && this.activity.efaxType.equals("C")) {

                    int quotaDaily = EfaxQuota.getDailyQuota(this.activity);
                    quotaDaily += 1;
                    String currentDate = DateUtil.formatDate(new Date());
                    EfaxQuota.saveDailyQuota(this.activity, quotaDaily, currentDate);

                    int quotaMonthly = EfaxQuota.getMonthlyQuota(this.activity);
                    quotaMonthly += 1;
                    EfaxQuota.saveMonthlyQuota(this.activity, quotaMonthly, currentDate);
                }

                this.activity.sendFaxRecord(this.activity.efaxNumber, this.phoneNumber);

                this.activity.showDialog(1505);
            } else if (theState.equals(1511)) {
                this.activity.isSending = true;
                Logger.logDebug("Send Fax Cancelled");
            }

        }
    }

    @Override
    protected Object doInBackground(Object... messages) {
        return uploadAndSend(messages);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Logger.logDebug("======Download cancel======");
        this.running = false;
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
