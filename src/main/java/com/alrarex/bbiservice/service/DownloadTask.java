/*
 * Runs one queued download in the background and then post-processes it. doInBackground starts the
 * FileDownloader that the service keeps under downloadId in its downloaders map. onPostExecute
 * treats a folder containing "/MyScan" as a scan download, unpacks the received file and reports
 * the outcome through notifyResult to CloudConfig.uiHandler. It then refreshes the progress
 * notifier, drops the map entry and may call pauseDownload on the service. The map entry must
 * exist before the task runs.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alrarex.bbiservice.model.TransferTask;
import com.alrarex.bbiservice.service.errors.ServiceRecord;
import com.alrarex.bbiservice.util.BackgroundTask;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.ProgressNotifier;
import com.alrarex.bbiservice.util.TransferDatabase;
import com.alrarex.bbiservice.util.ZipExtractor;

import java.io.File;

class DownloadTask extends BackgroundTask {

    final BackgroundDownloadService service;
    boolean running = true;
    /**
     * Set in doInBackground and reused in onPostExecute, so it stays null until the background
     * step has run.
     */
    private FileDownloader downloader;
    private final long downloadId;
    // this task's destination folder, kept because the service's downloadPath follows the latest start
    private final String downloadPath;

    DownloadTask(BackgroundDownloadService service, Context context, long downloadId) {
        super(context);
        this.service = service;
        this.downloadId = downloadId;
        this.downloadPath = service.downloadPath;
    }

    @Override
    protected Object doInBackground(final Object... in) throws ServiceRecord, ServiceException, ServiceResultException{
        downloader = (FileDownloader) service.downloaders.get(downloadId);
        try {
            // Nothing thrown by start leaves this method; only a ServiceException3 with code 50021
            // triggers a login with CloudService's static credentials, and start is not called
            // again afterwards.
            downloader.start();

        } catch (Exception e) {
            if (e instanceof ServiceException3) {
                // session expired: log in again
                if (((ServiceException3) e).getResultCode() == 50021) {
                    CloudService.getInstance().login(CloudService.username, CloudService.password);
                }
            }
        }
        return null;
    }

    private int unzipFile(File file) {
        CloudService api = CloudService.getInstance();
        String username = api.username;

        StringBuilder sb = new StringBuilder();
        File file2 = null;
        int result;
        sb.append(getStoragePath()).append(CloudConfig.mobileOfficePath).
                append("/").append(username).append("/MyScan")
                .append("/").append(file.getName()).append("/");

        String unzipPath = sb.toString();

        String zipPath = file.getPath();

        // A .jpg download is kept as it is and counts as result 0.
        if (zipPath.endsWith(".jpg")) {
            result = 0;
        } else {
            StringBuilder buffer = new StringBuilder(zipPath);
            File file_zip = new File(buffer.append(".zip").toString());
            // The file gets .zip appended before extraction, and that .zip is deleted only if the
            // target folder exists afterwards.
            file.renameTo(file_zip);
            ZipExtractor extractor = new ZipExtractor();
            result = extractor.unzip(zipPath, unzipPath);
            Logger.info("unZipByZipFileType  result ( default : 0 ; exception : -1 ) = " + result);

            file2 = new File(unzipPath);
            if (file2.exists()) {
                file_zip.delete();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object taskResult) {
        int zipResult = 0;
        CloudService api = CloudService.getInstance();
        String username = api.username;
        boolean is_task_belogto = false;
        String group_path = "";
        // indexOf gives -1 when "/MyScan" is absent, so any match, at the start or later, marks a
        // scan task.
        int index = downloadPath.indexOf("/MyScan");
        if (index == 0 || index > 0) {
            is_task_belogto = true;
        }

        if (is_task_belogto) {
            StringBuilder sb = new StringBuilder();

            sb.append(downloadPath).append("/").append(downloader.getTempFile().getName());
            // This local shadows the field; group_path then drops everything from the last '.' on,
            // so folder /x/MyScan plus temp file scan1.tmp gives /x/MyScan/scan1.
            String downloadPath = sb.toString();
            group_path = downloadPath.substring(0, downloadPath.lastIndexOf("."));

            File file = new File(group_path);
            // Extraction runs only if a file already exists at group_path; otherwise zipResult
            // stays 0.
            if (file.exists()) {
                zipResult = unzipFile(file);
            }
        }

        ProgressNotifier.getInstance().refresh(service.getApplicationContext());
        // The entry is removed before the log below, so the logged size already excludes this
        // task.
        service.downloaders.remove(Long.valueOf(downloadId));
        // The next queued download starts only for non-scan tasks, or when notifyResult returns
        // false. A true result skips pauseDownload.
        if ((!is_task_belogto) || (!notifyResult(zipResult, group_path))) {
            Logger.info("Service onStopCommand id = " + downloadId + " downloaders.size() = " + service.downloaders.size());
            if (service.hasCapacity()) {
                service.pauseDownload(downloadId);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath().toString();
    }

    /**
     * Sends a Message whose arg1 is downloadId cast to int and whose data holds the parent folder
     * of group_path, so /x/MyScan/scan1 yields /x/MyScan. Returns true when the task row is
     * missing, the group info is empty, the group says "cancel download" (the row is then deleted)
     * or no UI handler is set. Returns false after sending and on any caught exception.
     */
    private boolean notifyResult(int zipResult, String group_path) {
        try {
            TransferDatabase db = TransferDatabase.getInstance(service.getApplicationContext());
            TransferTask task = db.getTask(downloadId);
            if (task == null)
                return true;

            String group_path_temp = "";
            String[] groupinfo = db.getGroupInfo(task.groupid);

            Message downloadtipsmgs = new Message();
            Bundle data = new Bundle();
            downloadtipsmgs.arg1 = (int) downloadId;

            if ((groupinfo == null) || (groupinfo.length == 0)) {
                Logger.debug(" query exception , groupinfo is null");
                return true;
            }

            group_path_temp = group_path.substring(0, group_path.lastIndexOf("/"));

            // A non-empty third group field is sent as the error text, with group_type parsed from
            // the second field; fewer than three fields or non-numeric text there throw into the
            // catch and give false.
            if (groupinfo[2] != null && groupinfo[2] != null && !"".equals(groupinfo[2])) {

                if ("cancel download".equals(groupinfo[2].toString())) {
                    db.deleteTask(downloadId);
                    return true;
                }

                downloadtipsmgs.what = -101;
                data.putString("group_path", group_path_temp);
                data.putInt("group_type", Integer.parseInt(groupinfo[1]));
                data.putString("error_message", groupinfo[2].toString());
                downloadtipsmgs.setData(data);

            } else {
                // Without a group error, zipResult alone picks the code: 0, which includes the
                // .jpg and no-file cases, gives 700, and anything else gives -101 with a fixed
                // error text; group_type is 2 either way.
                if (zipResult == 0) {
                    downloadtipsmgs.what = 700;
                    data.putString("group_path", group_path_temp);
                    data.putInt("group_type", 2);
                    downloadtipsmgs.setData(data);
                } else {
                    Logger.debug("zipResult == " + zipResult);
                    downloadtipsmgs.what = -101;
                    data.putString("group_path", group_path_temp);
                    data.putInt("group_type", 2);
                    data.putString("error_message", "unzip download file error");
                    downloadtipsmgs.setData(data);
                }
            }

            Handler handler = CloudConfig.uiHandler;
            if (handler == null) {
                Logger.debug("done() handler == null");
                return true;
            }

            handler.sendMessage(downloadtipsmgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCancelled(Object taskResult) {
    }

}
