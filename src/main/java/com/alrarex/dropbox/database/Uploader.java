package com.alrarex.dropbox.database;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.DropboxAPI.UploadRequest;
import com.dropbox.client2.exception.DropboxException;
import com.alrarex.dropbox.model.TransferRecord;
import com.alrarex.dropbox.service.DropboxService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class Uploader {

	/**
	 * Upload flag
	 */
	private boolean uploaded = false;
	public BackgroundTask listener;
	private long totalSize;
	private TransferRecord task;
	/**
	 * Static and set by stopUpload. It is shared by every Uploader and reset when a new Uploader is created.
	 */
	public static volatile boolean uploadCancelled = false;
	private Context context;
	public long taskId;
	public ArrayList sourcePaths;
	private UploadRequest uploadEntry;
	private DropboxAPI api;

	public Uploader(Context context, long taskId) {

		this.context = context;
		this.api = DropboxService.getInstance().getApi();
		this.taskId = taskId;
		uploadCancelled = false;

		if (taskId != -1) {
			// With a taskId other than -1 the record is loaded now. A null record throws
			// NullPointerException on task.srcpath.
			task = TransferDatabase.getInstance(context).getTransferFile(this.taskId);
			this.sourcePaths = new ArrayList();
			sourcePaths.add(task.srcpath);

			// Stores the record's groupid, so getTotalSize returns that id, not a byte count.
			this.setTotalSize(task.groupid);
		}

	}

	public void setTotalSize(long id) {
		totalSize = id;
	}

	public void setListener(BackgroundTask l) {
		listener = l;
	}

	public void uploadFile(String srcPath, String cloudPath)
			throws FileNotFoundException, DropboxException {

		Logger.logDetail("DropboxAPI",
				"upload iscancle ====="
						+ uploadCancelled);
		if (uploadCancelled) {
			// A cancelled run only writes state 0 and leaves uploaded unchanged.
			TransferDatabase.getInstance(context).updateFileState(this.taskId, 0);
			Logger.logWithTag(
					"DropboxAPI",
					"into upload iscancle ===" + uploadCancelled);
		} else {

			Logger.logDetail("DropboxAPI",
					"start upload to cloud");
			FileInputStream fis = new FileInputStream(srcPath);
			try {
			File file = new File(srcPath);

			Entry entry = null;

			// Kept in a field so that stopUpload can call abort() on it.
			uploadEntry = api.putFileOverwriteRequest(cloudPath, fis, file.length(), null);

			if (uploadEntry != null) {
				entry = uploadEntry.upload();
				Logger.logWithTag(
						"DropboxAPI",
						"entry totalSize is ======"
								+ entry.bytes);

				Logger.logWithTag(
						"DropboxAPI", "file length is ====" + file.length());
			}
			// uploaded becomes true only when entry.bytes equals the local length, e.g. 2048 and 2048.
			// A mismatch leaves the earlier value.
			if (entry != null) {
				if ((entry.bytes) == (file.length()))
					uploaded = true;
			} else
				uploaded = false;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.logDetail("DropboxAPI", "close stream failed");
				}
			}

			Logger.logDetail("DropboxAPI",
					"end upload to cloud");
		}
	}

	/**
	 * Check successful upload or not
	 * 
	 * @return successful upload or not
	 */
	public boolean isUploaded() {
		return uploaded;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void startUpload() throws FileNotFoundException, DropboxException {
		// With taskId -1 no record was loaded, so nothing is uploaded.
		if (taskId != -1) {
			uploadFile(task.srcpath, task.destpath);
		}
	}

	public void releaseListener() {
		if (listener != null) {
			listener.cancel(true);
		}
		listener = null;
	}

	public void stopUpload() {
		Logger.logDetail("DropboxAPI", "*********stop task start");
		// Set before abort() is called, so an uploadFile of an existing instance that starts afterwards skips the transfer.
		uploadCancelled = true;
			if (uploadEntry != null)
				uploadEntry.abort();
			
		releaseListener();

		Logger.logDetail("DropboxAPI", "*********stop task end");
	}

}
