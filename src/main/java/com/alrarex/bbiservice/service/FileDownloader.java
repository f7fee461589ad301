/*
 * Downloads one stored transfer task over HTTP into a temporary file, resuming from the byte count
 * saved in TransferDatabase, and records progress and final status there. start loads the task,
 * requestDownload builds the URL, startDownload sizes the file, checks the target path and runs
 * download up to three times, then start passes the outcome to handleMessage, which calls
 * finishDownload. Instance fields carry state between these calls: fileSize and downloadedSize
 * drive progress and the completion test, downloadComplete carries the outcome, and cancelled
 * stops the read loop. lastPercent and cancelled are never reset, so a second run on the same
 * instance starts from their old values.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;

import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.TransferTask;
import com.alrarex.bbiservice.util.ConnectionWatchdog;
import com.alrarex.bbiservice.util.DownloadDirectory;
import com.alrarex.bbiservice.util.DownloadUrls;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.ProgressNotifier;
import com.alrarex.bbiservice.util.ThreadSleeper;
import com.alrarex.bbiservice.util.TransferDatabase;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class FileDownloader {
    private FileItem item;
    private String destPath;
    private Context context;

    private boolean  cancelled = false;
    private boolean  pending = false;

    private boolean retryNeeded = false;
    
    private Long fileSize  = Long.valueOf(0);
    private Long downloadedSize = Long.valueOf(0);
    private int  retryCount = 0;
    private String userAgent = "";
    private Boolean downloadComplete = false;


    /**
     * 51200 bytes requested per read in the download loop.
     */
    private final int bufferSize = 50 * 1024;

    private File tempFile;
    private ConnectionWatchdog listener = null;
    private FileItem currentItem = null;
    boolean retryAllowed = false;
    boolean skipRetry = false;

    /**
     * Starts at -1 so that a first computed 0% counts as a rise and is written.
     */
    int lastPercent = -1;

    private boolean notifyProgress = false;
    private boolean skipMediaScan = false;

    /**
     * Row id of the task in TransferDatabase; -1 means no task was given.
     */
    public long itemId = -1;

    String currentUrl = null;

    private String errorMessage = "";
    public FileDownloader(Context context,long mId){
        this.context = context;
        itemId=mId;
    }

    // 13 reports progress; 2 and 11 end the download normally, anything else ends it as failed
    private void handleMessage(int what) {
    	Logger.info("sendMsg = " + what);
    	
    	 if(what == 13){
             // Example: 51200 of 204800 bytes gives 25.0, so percent is 25. With fileSize -1 (no
             // Content-Length) the result is negative, never exceeds lastPercent, and no progress
             // is written during the loop.
             Float progressPercent = Float.valueOf((float)downloadedSize / (float)fileSize.longValue()*100f);
             int percent = progressPercent.intValue();

             // Writing only when the whole percent rises keeps database writes to about one per
             // percent; once cancelled, no further progress is stored.
             if(percent > lastPercent && !cancelled)
             {
                 TransferDatabase.getInstance(context).updateCurrentSize((int) itemId, downloadedSize);
                 
                 if(notifyProgress){
                     ProgressNotifier.getInstance().publishProgress(context, percent);
                 }
                 lastPercent = percent;
             }
             Logger.info("progressState = " + progressPercent);
         }else if(what == 2 || 11 == what) {
        	 Logger.debug("enter donwloader success");
        	 
        	 if(notifyProgress){
        		 ProgressNotifier.getInstance().publishProgress(context, 100);
             } 
        	 // Status 2 is written here, but finishDownload may overwrite it with 3, 4 or 1 when
        	 // notifyProgress is off.
        	 TransferDatabase.getInstance(context).updateStatus(itemId,2);
             finishDownload();
         }else{
        	 
        	 // Forces the failed outcome, so finishDownload stores downloadedSize rather than
        	 // fileSize and picks status 4, or 1 if cancelled.
        	 downloadComplete = false;
             finishDownload();
             // A failure also marks the task's whole group with status 4.
             TransferTask transferTask = TransferDatabase.getInstance(context).getTask(itemId);
             TransferDatabase.getInstance(context).updateGroupStatus(transferTask.groupid,4);
         }
    }

    private void download(String urlPath,String downloaddir){
        retryNeeded = false;
        HttpURLConnection conn = null;
        InputStream mInputStream = null;
        RandomAccessFile mRandomAccessFile = null;
        try {
            // Resumes from the byte count stored for the task, so a restarted download continues
            // where the last run stopped; a stored 0 starts from the beginning.
            downloadedSize = TransferDatabase.getInstance(context).getTask(itemId).currentSize;
            conn = (HttpURLConnection) new URL(urlPath).openConnection();
        
			conn.setRequestProperty("User-Agent","uHub"+ " "+ userAgent + " (Android)");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestMethod("POST");
			// The local file is written from this same offset (see the seek below), so the stored
			// count, this header and the file position must agree.
			conn.setRequestProperty("RANGE", "bytes=" + downloadedSize);
        
            conn.connect();
            Logger.info("User-Agent = " + conn.getRequestProperty("User-Agent").toString());
            mInputStream = conn.getInputStream();
            // Creates missing folders above the temp file so RandomAccessFile can open it.
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            mRandomAccessFile = new RandomAccessFile(tempFile,"rw");
            // "rw" opens without truncating, and writing starts at the resume offset, so bytes
            // already on disk are kept.
            mRandomAccessFile.seek(downloadedSize);
            int nRead=-1;
            byte[] buffer = new byte[bufferSize];
            Logger.info("startdownload");
            Logger.info("mFileSize="+fileSize+" mDownloadFileSize="+downloadedSize+" urlPath="+urlPath);
            // Stops at end of stream or after a cancel; a buffer read after cancel is checked too
            // late to be written, so it is dropped.
            while((nRead=mInputStream.read(buffer,0,bufferSize))>0&&!cancelled){
                mRandomAccessFile.write(buffer,0,nRead);
                downloadedSize+=nRead;
                handleMessage(13);
            }
            // -1 means the stream ended, as opposed to the loop stopping because of a cancel.
            if(nRead==-1){
            	if(fileSize > 0){
            		if(downloadedSize.longValue() == fileSize.longValue()){
            			// Assigns the very Long object held in fileSize, so the == test in the
            			// finally block, which compares object identity, sees the sizes as equal.
            			downloadedSize=fileSize;
            		}
            	} else{
            		// A fileSize below 1 means no size was known, e.g. -1 when the server sent no
            		// Content-Length, so the received total becomes the size.
            		fileSize = downloadedSize;
            	}
            	
                Logger.info("Finish nRead ");
            }
            // Final progress report after the loop, so the last bytes read are recorded.
            handleMessage(13);
            if(downloadedSize.longValue()==fileSize.longValue()) {
                downloadComplete = true;
            }
            conn.disconnect();
            if(mInputStream!=null){
                mInputStream.close();
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        } catch (NullPointerException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        } catch (SocketException e) {
            retryNeeded = true;
            e.printStackTrace();
            errorMessage = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }finally{
        	StorageUtil.closeQuietly(mRandomAccessFile);
        	StorageUtil.closeQuietly(mInputStream);
        	if(conn != null){
        		conn.disconnect();
        	}
        	// Sets downloadComplete on every exit, including after an exception, and overrides the
        	// earlier assignment in the try block.
        	if(downloadedSize == fileSize) {
               downloadComplete = true;
            }else {
            	Logger.info("finally");
                downloadComplete = false;
            }
        }
    }

    /**
     * Stores the final byte count (the full size when complete) and, when notifyProgress is off, a
     * status: 4 by default, 1 if cancelled, 3 if complete, with complete winning over cancelled.
     */
    private void finishDownload() {
    	Logger.info("finish  update mDownloadFileSize = " + downloadedSize);
        if(downloadComplete){
            TransferDatabase.getInstance(context).updateCurrentSize((int) itemId, fileSize);
        }else{
            TransferDatabase.getInstance(context).updateCurrentSize((int) itemId, downloadedSize);
        }
        
        if(!notifyProgress){
            int state =  4;
            if(cancelled){
            	state = 1;
            }
            if(downloadComplete)
            {
               state = 3;
                // Media files whose folder path lacks "/MySnap" are announced to the media scanner
                // under their final name.
                if (item != null && ("PHOTO".equals(item.mediatype) || "VIDEO".equals(item.mediatype) || "AUDIO".equals(item.mediatype))
                        && destPath.indexOf("/MySnap")<0){
                    notifyMediaScanner(destPath +File.separator+item.name);
                }
            }
            // abort sets skipMediaScan, which skips only this status write; the media scan above
            // still runs.
            if(!skipMediaScan){
                TransferDatabase.getInstance(context).updateStatus(itemId,state);
            }
        }
        else{
        	ProgressNotifier.getInstance().publishProgress(context, 100);

        }        
    }

    /**
     * Opens a plain request and returns Content-Length on HTTP 200, -1 when that header is absent,
     * and 0 on any other response code or on an error.
     */
    public long getRemoteFileSize(String url){
        HttpURLConnection conn = null;

        long filesize = 0;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            	filesize = conn.getContentLength();
            }else{
                downloadComplete = false;
            }
            conn.disconnect();
        }catch (Exception e) {
            downloadComplete = false;
            e.printStackTrace();
        }
        return filesize;
    }
    public File getTempFile(){
        return tempFile;
    }

    public void startDownload(String url,FileItem item,String destfolder) {
        try {
            Logger.info("downloadAtInfo");
            if (!StringUtils.isBlank(url)) {
                String tempfilepath = DownloadDirectory.getInstance().getDownloadDir()+File.separator+
                        DownloadUrls.getFileName(item.logicalpath);
                String filepath = destfolder+File.separator+item.name;
                // Rejects names that resolve outside destfolder: with destfolder /sdcard/Download
                // and name ../a.txt the canonical path is /sdcard/a.txt, which lacks the
                // /sdcard/Download/ prefix, so nothing is downloaded.
                if (!isInsideFolder(destfolder, filepath)) {
                    downloadComplete = false;
                    return;
                }
                // Data goes to name.tmp and is renamed to the real name only when complete, so
                // partial data stays under the .tmp name.
                tempFile = new File(filepath+".tmp");
                currentItem = item;
                Logger.info("item.thumbnailencodedurl="+item.thumbnailencodedurl);
                long remoteFileSize = getRemoteFileSize(url);
                Logger.info("url = " + url);
                Logger.info("dest = " + tempFile.getPath());
                Logger.info("remoteFileSize = " + remoteFileSize);
                Logger.info("mFileSize="+fileSize);
                
                // Prefers the server's size; 0 (an error or a non-200 response) falls back to the
                // size in the item's metadata.
                if(0 != remoteFileSize){
                	fileSize = remoteFileSize;
                }else {
                	fileSize = item.filesize;                	
                }

                // Example: server size 0 and item size 5000 gives fileSize 5000, which is at least
                // 0, so the download runs; a size of 0 from both sources stops it here.
                if (fileSize != 0 && fileSize >= remoteFileSize) {
                    Logger.info("Downloading");

                    // At most three attempts; a further attempt happens only after a
                    // SocketException and waits 5 seconds first.
                    int tryTimes = 3;

                    do {
                        if (retryNeeded) {
                            ThreadSleeper.sleep(5000);
                        }
                        download(url, tempfilepath);
                        tryTimes--;
                    } while (retryNeeded == true && tryTimes > 0);
                    if (downloadComplete) {
                        tempFile.renameTo(new File(filepath));
                    }
                }else {
                    downloadComplete = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links; the added trailing separator stops a sibling
     * such as /a/bc from matching base /a/b. An IOException here is caught by startDownload's
     * catch.
     */
    private static boolean isInsideFolder(String folder, String filepath) throws IOException {
        String base = new File(folder + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String target = new File(filepath).getCanonicalPath();
        return target.startsWith(base);
    }

    /**
     * itemId must name a stored task, since item and destPath come only from it. The outcome is
     * passed on as 2 when complete, or 3, which handleMessage treats as a failure.
     */
    public void start() {
    	Logger.info("onStartCommand id = " + itemId);
        TransferTask task = null;
        
        if(itemId != -1){
        	task = TransferDatabase.getInstance(context).getTask(itemId);
    		destPath = task.destpath;
    		item = (FileItem) task.item;
        }
        Logger.info("mItem ========= " + item.logicalpath);

        ProgressNotifier.getInstance().notifyStart(context, 2);
        requestDownload();

        handleMessage((downloadComplete==true)?2:3);
    }

    public void notifyMediaScanner(String filepath){
        if ( android.os.Build.VERSION.SDK_INT > 15 ) {
            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + filepath)));
        } else {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            i.setData(Uri.parse("file://" + filepath));
            Logger.info("externalStoragePath = " + Environment.getExternalStorageDirectory().getPath() + " filepath = " + Uri.parse("file://" + filepath).getPath()+" , "+Uri.parse("file://" + filepath).getScheme());
            context.sendBroadcast(i);
        }
    }

    /**
     * Builds the URL from the item's logical path and clears CloudConfig.loadEnabled while the
     * download runs, restoring the saved value afterwards.
     */
    void requestDownload(){
        currentUrl = DownloadUrls.buildDownloadUrl(item.logicalpath);
        if (!StringUtils.isBlank(currentUrl)) {
            Logger.info("start url=" + currentUrl);
            if(currentUrl.contains("https")){
                currentUrl = currentUrl.replaceFirst("https", "http");
                Logger.info("start change url="+currentUrl);
            }
            boolean state = CloudConfig.loadEnabled;
           
            if (currentUrl != null) {
                CloudConfig.loadEnabled = false;
                Logger.info("onStartCommand doSeverRequest");
                startDownload(currentUrl,item,destPath);
                CloudConfig.loadEnabled = state;
            }
        }
    }

    /**
     * Only sets the flag; the read loop checks it after each read, so the download stops after at
     * most one more buffer.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Works like cancel, and also stops finishDownload from writing a status.
     */
    public void abort(){
        cancelled = true;
        skipMediaScan = true;
    }


}
