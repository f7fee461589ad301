/*
 * Downloads one queued transfer from Dropbox to local storage. startDownload looks up the
 * TransferRecord for taskId in TransferDatabase, shows the progress notification and records the
 * group id, then hands the record to downloadFile. downloadFile checks the static cancelled flag
 * first; otherwise it either creates the target directory or streams the cloud file into a
 * FileOutputStream kept in a field. stopTask sets that flag, closes the open stream and cancels
 * the listener.
 */
package com.alrarex.dropbox.database;

import android.content.Context;
import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.alrarex.dropbox.model.TransferRecord;
import com.alrarex.dropbox.model.TransferUpdate;
import com.alrarex.dropbox.service.DropboxService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

public class Downloader {

	public BackgroundTask listener;
	private boolean running = false;
	private boolean finished = false;
	private boolean failed = false;
	private Long startedAt = (long) 0;
	private Long endedAt = (long) 0;
	private int retryCount = 0;
	private String errorMessage = "";
	private Boolean success = false;

	private final int bufferSize = 50 * 1024;
	private Timer timer;

	public long groupId;
	private DropboxAPI api;
	private Context context;
	private TransferUpdate queue = null;
	boolean done = false;
	/**
	 * Static; set by stopTask and cleared when a new Downloader is created, so instances created
	 * before the stop take the cancelled branch.
	 */
	public static boolean cancelled = false;
	boolean stopped = false;

	int state = -1;
	private boolean isRunning = false;
	private boolean isCompleted = false;
	public Handler handler;
	public long taskId = -1;
	String destPath = null;
	FileOutputStream outputStream = null;

	/**
	 * Clearing the static cancelled flag here affects every instance, not only this one. The
	 * handler and API come from the DropboxService singleton, which must already hold them.
	 */
	public Downloader(Context context, long id) {
		super();
		this.context = context;
		this.taskId = id;
		cancelled = false;
		this.handler = DropboxService.getInstance().getHandler();
		this.api = DropboxService.getInstance().getApi();
	}

	private void downloadFile(TransferRecord transferRecord) throws DropboxException,
			FileNotFoundException {

		Logger.logStep("Downloader downFile onStart");
		Logger.logWithTag("DropboxAPI",
				"download iscancle =====" + cancelled);
		// On cancel the record's state is set to 0 and nothing is written; success keeps its
		// earlier value.
		if (cancelled) {
			TransferDatabase.getInstance(context).updateFileState(this.taskId, 0);
			Logger.logWithTag(
					"DropboxAPI",
					"into download iscancle ==="
							+ cancelled);
		} else {
			String cloudPath = transferRecord.srcpath;
			String fileName = transferRecord.fileName;
			String localPath = transferRecord.destpath;

			Logger.logInfo("srcpath [" + cloudPath + "]");
			Logger.logInfo("fileName [" + fileName + "]");
			Logger.logInfo("destpath [" + localPath + "]");

			// When isFile is 1, only localPath is created as a directory and no content is
			// fetched.
			if (transferRecord.isFile == 1) {
				DropboxUtils.ensureDirectory(localPath);
			} else {
				// Get path without file name at last
				int start = localPath.endsWith("/" + fileName) ? localPath.length() - fileName.length() : localPath.length();
				// Only a trailing "/" + fileName segment is cut off. For "/sd/a/a" with fileName "a"
				// this gives "/sd/a/". If localPath does not end with it, localPath is used whole.
				String tempPath = localPath.substring(0, start);

				// With status 0 the file goes to the temporary download folder
				if (DropboxService.getInstance().getStatus() == 0) {
					// The account folder segment is swapped for the temporary folder, and a path
					// without that segment stays as it was. The path returned by ensureDirectory
					// is the one used from here on.
					tempPath = tempPath.replace("/MobileOffice/DROPBOX/" + DropboxUtils.getEmail(api), "/dropbox_download_tempdata");
					tempPath = DropboxUtils.ensureDirectory(tempPath);
				} else {
					tempPath = DropboxUtils.ensureDirectory(tempPath);
				}
				Logger.logInfo("tempPath is ===========" + tempPath + "/" + fileName);

				Logger.logInfo(" src Path : " + cloudPath);
				Logger.logInfo(" dest Path : " + tempPath + "/" + fileName);
				File destFile = new File(tempPath + "/" + fileName);
					// Kept in a field so that stopTask can close it mid-transfer. Opening it
					// creates or truncates destFile, and a FileNotFoundException goes to the
					// caller.
					outputStream = new FileOutputStream(destFile);

					try {
						// If getFile throws, success is not set, and the exception reaches the
						// caller after the finally block closes the stream.
						api.getFile(cloudPath, null, outputStream, null);

						success = true;
					} finally {
						try {
							outputStream.close();
						} catch (IOException e) {
							Logger.logInfo("close output stream failed: " + e.getMessage());
						}
					}

			}

			Logger.logStep("Downloader downFile onend");
		}
	}

	/**
	 * Nothing in this class sets it back to false, so it stays true after a first successful
	 * download.
	 */
	public Boolean getSuccess() {
		return success;
	}

	public void setGroupId(long id) {
		this.groupId = id;
	}

	public void setListener(BackgroundTask l) {
		listener = l;
	}

	public void startDownload() throws DropboxException,
			FileNotFoundException {
		Logger.logStep("Downloader onStartCommand onStart");
		Logger.logInfo("onStartCommand id = " + this.taskId);

		if (this.taskId != -1) {
			TransferRecord transferRecord = TransferDatabase.getInstance(context).getTransferFile(this.taskId);
			if (transferRecord != null) {
				// notifyProgress does not read the status argument; the call also registers the
				// helper as the database listener.
				NotificationHelper.getInstance().notifyProgress(context, 2);
				this.setGroupId(transferRecord.groupid);

				downloadFile(transferRecord);
			}
		}
		Logger.logStep("Downloader onStartCommand onEnd");
	}

	public void releaseListener() {
		if (listener != null) {
			listener.cancel(true);
		}
		listener = null;
	}

	/**
	 * Closing the stream while getFile writes to it makes that write fail, so the transfer ends
	 * through its exception. The finally block in downloadFile then closes the stream again.
	 */
	public void stopTask() throws IOException {
		Logger.logStep("stop task start");
		// The flag is set first, so a downloadFile of an existing instance that starts after this skips the transfer.
		cancelled = true;
		
		if (outputStream != null) {
			outputStream.close();
		}
		
		releaseListener();

		Logger.logStep("stop task end");
	}
}
