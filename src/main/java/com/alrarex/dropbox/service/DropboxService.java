/*
 * Moves scan groups, PDF files and snap files between a per-account folder on external storage and
 * Dropbox folders under /MobileOffice/<user>/, and also renames, deletes, lists and previews cloud
 * items. Uploads walk the local file or folder with collectFiles, which pairs each local file with
 * its remote path, and then hand both lists to UploadManager. Downloads look up cloud metadata,
 * turn it into transfer items with FileListUtils and hand them to DownloadManager. Before the
 * scan, PDF and snap transfers start, any matching record already in TransferDatabase is paused:
 * it is set to state 4 and one broadcast goes out per record. The object keeps mutable state
 * (context, handler, api, userId, fileName, status and the pending upload lists), so setContext,
 * setHandler and setApi or fetchAccountInfo must run before any transfer.
 */
package com.alrarex.dropbox.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cloud.storage.model.CloudEntry;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Account;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.exception.DropboxException;
import com.alrarex.dropbox.database.DropboxUtils;
import com.alrarex.dropbox.database.FileListUtils;
import com.alrarex.dropbox.database.Logger;
import com.alrarex.dropbox.database.StreamUtils;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.TransferRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DropboxService {

	/**
	 * Set to the group name by downloadScanFiles2Local and uploadScan, and returned by
	 * getFileName. The PDF and snap methods use a parameter with the same name and leave this
	 * field unchanged.
	 */
	private String fileName;
	/**
	 * Account email from DropboxUtils.getEmail. Only the scan, PDF and snap download methods
	 * assign it. Every download pause helper builds its local path from it, so one of those
	 * downloads must run first.
	 */
	private String userId;
	/**
	 * Needed by TransferDatabase.getInstance, both transfer managers and sendBroadcast. It must be
	 * set before any transfer or pause.
	 */
	private Context context;
	/**
	 * Receives the status messages that the retry pause helpers send when nothing matched.
	 */
	private Handler handler;
	/**
	 * Client for every cloud call. It is set by setApi and replaced on each fetchAccountInfo call.
	 */
	private DropboxAPI api;
	/** files to be uploaded from local device */
	private ArrayList pendingFiles;
	/** files' path at the server */
	private ArrayList remotePaths;
	/**
	 * 0 after a scan, PDF or snap download starts, 1 after downloadCloudFile. Read back through
	 * getStatus.
	 */
	private int status = 0;
	/**
	 * Null until fetchAccountInfo gets an answer. After that it keeps the most recent successful
	 * result.
	 */
	Account accountInfo = null;
	
	protected DropboxService() {
	}
	
	/**
	 * Returns whatever ServiceHolder.instance holds, so every caller that shares it also shares
	 * the fields set through the setters.
	 */
	public static DropboxService getInstance() {
		return ServiceHolder.instance;
	}
	
	public void setContext(Context context){
		this.context = context;
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}

	public Handler getHandler(){
		return handler;
	}

	
	/**
	 * fetchAccountInfo overwrites this with the client returned by DropboxSession.getSession.
	 */
	public void setApi(DropboxAPI api){
		this.api = api;
	}
	
	/**
	 * convert cloud entries (service model) to CloudEntry (UI model)
	 */
	private List convertEntries(List entries) {
		// One UI entry per service entry, in the same order. Every element must be an Entry, or the
		// cast throws ClassCastException.
		List cloudEntries = new ArrayList();
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			Entry entry = (Entry) iterator.next();
			CloudEntry cloudEntry = new CloudEntry();
			cloudEntry.isFolder = entry.isDir;
			cloudEntry.name = entry.fileName();
			cloudEntry.lastModifyTime = entry.modified;
			cloudEntry.path = entry.path;
			cloudEntry.filesize = entry.bytes;
			// getParentPath drops the last '/' and everything after it, so "/a/b/" becomes "/a/b".
			// A root path of "/" gives null.
			cloudEntry.parentPath = getParentPath(entry.parentPath());
			cloudEntries.add(cloudEntry);
		}
		return cloudEntries;
	}


	/**
	 * send pause broadcast
	 * 
	 * @param action
	 *            1 for upload,2 for download
	 */
	private void sendPauseBroadcast(int action, long jobId, long groupId,
			String destpath) {
		// One broadcast per paused record, carrying its id, group id and path type. Action 2 picks
		// DOWNLOAD_ACTION and any other value picks UPLOAD_ACTION. The loadState extra is always
		// 3343.
		Logger.logStep("sendPauseBroadcast onStart");
		Intent intent = new Intent();
		intent.putExtra("loadState", 3343);
		intent.putExtra("state_load", action);
		intent.putExtra("id", jobId);
		intent.putExtra("groupid", groupId);
		intent.putExtra("pathType", destpath);
		if (action == 2) {
			intent.setAction("com.alrarex.cloudstorage.DOWNLOAD_ACTION");
		} else {
			intent.setAction("com.alrarex.cloudstorage.UPLOAD_ACTION");
		}
		context.sendBroadcast(intent);
		Logger.logStep("sendPauseBroadcast onEnd");
	}

	/**
	 * Builds the same intent as sendPauseBroadcast and adds the caller's isReturnMessage flag as
	 * an extra. The non-retry pause helpers use this one.
	 */
	private void sendPauseBroadcastWithReply(int action, long jobId,
			long groupId, String destpath, boolean isReturnMessage) {
		Logger.logStep("sendPauseBroadcast onStart");
		Intent intent = new Intent();
		intent.putExtra("loadState", 3343);
		intent.putExtra("state_load", action);
		intent.putExtra("id", jobId);
		intent.putExtra("groupid", groupId);
		intent.putExtra("pathType", destpath);
		intent.putExtra("isReturnMessage", isReturnMessage);
		if (action == 2) {
			intent.setAction("com.alrarex.cloudstorage.DOWNLOAD_ACTION");
		} else {
			intent.setAction("com.alrarex.cloudstorage.UPLOAD_ACTION");
		}
		context.sendBroadcast(intent);
		Logger.logStep("sendPauseBroadcast onEnd");
	}

	/**
	 * Requires setHandler to have run, or handler is null here. The retry pause helpers send what
	 * 700 with group type 3 after uploads and 4 after downloads.
	 */
	private void sendStatusMessage(int what, String name, int group) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putString("group_path", name);
		data.putInt("group_type", group);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	/**
	 * Appends to pendingFiles and remotePaths in step, so index i in both lists names the same
	 * file. A directory adds nothing itself: its children are walked depth-first, and an empty or
	 * unreadable directory adds nothing at all. uploadFileList must create both lists first.
	 */
	public void collectFiles(File file, String localpath, String groupname) {
		if (file.isFile()) {
			Logger.logWithTag("DropboxAPI", "add file's path===="
					+ file.getPath());
			pendingFiles.add(file);
			remotePaths.add(toRelativePath(file.getPath(), localpath,
					groupname));
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File singleFile : files) {
					collectFiles(singleFile, localpath, groupname);
				}
				return;
			}
		}
	}
	
	/**
	 * Deletes children before their parent, because File.delete removes a directory only when it
	 * is empty.
	 */
	private static void deleteRecursively(File folder) {
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			for (File file : files) {
				deleteRecursively(file);
			}
		}
		folder.delete();
	}

	/**
	 * Finds download records (action code 2) of this type whose destination matches destpath. Each
	 * match is set to state 4 and broadcast. If none match, it waits and looks once more before
	 * telling the handler.
	 */
	private void pauseDownloadWithRetry(String destpath, int filetype,
			String pathType, final int reTry) {
		Logger.logStep("pauseDownload onStart");
		Logger.logInfo("dest path [" + destpath + "]");
		List files = TransferDatabase.getInstance(context)
				.getFilesByTypeAndDest(filetype, 2, destpath);
		if (files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				TransferRecord record = (TransferRecord) files.get(i);
				TransferDatabase.getInstance(context).updateFileState(
						record.id, 4);
				sendPauseBroadcast(2, record.id, record.groupid, pathType);
			}
		} else {
			// Callers start reTry at 0, so at most one second lookup runs, about a second after
			// the first. An interrupt only shortens the wait.
			if (reTry < 1) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
				pauseDownloadWithRetry(destpath, filetype, pathType,
						reTry + 1);
			} else {
				// Strips the pattern tail to get the group name. "/MobileOffice/u/MyScan/g1/%"
				// becomes "/MobileOffice/u/MyScan/g1" by removing "/%". Other types remove only
				// "%", so "…/MyPDF/a.pdf%" becomes "…/MyPDF/a.pdf".
				if (pathType.equals("/MyScan")) {
					sendStatusMessage(700, destpath.replace("/%", ""), 4);
				} else {
					sendStatusMessage(700, destpath.replace("%", ""), 4);
				}

			}
		}
		Logger.logStep("pauseDownload onEnd");
	}

	/**
	 * Single lookup with no retry and no handler message. When nothing matches, it only logs.
	 */
	private void pauseDownload(String destpath, int filetype, String pathType,
			boolean isReturnMessage) {
		Logger.logStep("pauseDownload onStart");
		Logger.logInfo("dest path [" + destpath + "]");
		List files = TransferDatabase.getInstance(context)
				.getFilesByTypeAndDest(filetype, 2, destpath);
		if (files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				TransferRecord record = (TransferRecord) files.get(i);
				TransferDatabase.getInstance(context).updateFileState(
						record.id, 4);
				sendPauseBroadcastWithReply(2, record.id, record.groupid,
						pathType, isReturnMessage);
			}
		}
		Logger.logStep("pauseDownload onEnd");
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Same steps as pauseDownloadWithRetry, but it queries upload records (action code 2 becomes
	 * 1), broadcasts with action 1 and reports group type 3.
	 */
	private void pauseUploadWithRetry(String destpath, int filetype,
			String pathType, final int reTry) {
		Logger.logDetail("DropboxAPI", "pauseUpload onStart");
		Logger.logWithTag("DropboxAPI", "dest path [" + destpath + "]");
		List files = TransferDatabase.getInstance(context)
				.getFilesByTypeAndDest(filetype, 1, destpath);
		if (files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				TransferRecord record = (TransferRecord) files.get(i);
				TransferDatabase.getInstance(context).updateFileState(
						record.id, 4);
				sendPauseBroadcast(1, record.id, record.groupid, pathType);
			}
		} else {
			Logger.logWithTag("DropboxAPI", "pause upload reTry = " + reTry);
			if (reTry < 1) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
				pauseUploadWithRetry(destpath, filetype, pathType, reTry + 1);
			} else {
				if (pathType.equals("/MyScan")) {
					sendStatusMessage(700, destpath.replace("/%", ""), 3);
				} else {
					sendStatusMessage(700, destpath.replace("%", ""), 3);
				}
			}
		}
		Logger.logDetail("DropboxAPI", "pauseUpload onEnd");
	}

	/**
	 * Upload counterpart of pauseDownload: one lookup, and each match is set to state 4 and
	 * broadcast with the reply flag.
	 */
	private void pauseUpload(String destpath, int filetype, String pathType,
			boolean isReturnMessage) {
		Logger.logDetail("DropboxAPI", "pauseUpload onStart");
		Logger.logWithTag("DropboxAPI", "dest path [" + destpath + "]");
		List files = TransferDatabase.getInstance(context)
				.getFilesByTypeAndDest(filetype, 1, destpath);
		if (files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				TransferRecord record = (TransferRecord) files.get(i);
				TransferDatabase.getInstance(context).updateFileState(
						record.id, 4);
				sendPauseBroadcastWithReply(1, record.id, record.groupid,
						pathType, isReturnMessage);
			}
		}
		Logger.logDetail("DropboxAPI", "pauseUpload onEnd");
	}

	/**
	 * Expects a path that contains '/'. For "/" it returns null, so root entries have no parent.
	 */
	private String getParentPath(String currentPath) {
		if (currentPath.equals("/"))
			return null;
		else {
			int index = currentPath.lastIndexOf("/");
			return currentPath.substring(0, index);
		}
	}

	/**
	 * map a local file path to its path at the server
	 */
	private String toRelativePath(String fileLocalPath, String deletePath,
			String removePath) {
		// Takes the email from the cloud account when it can, because it names the local account
		// folder.
		String email = null;
		try {
			email = DropboxUtils.getEmail(api);
		} catch (DropboxException e) {
			e.printStackTrace();
			// If the account lookup fails, the email is read from the local path itself. With base
			// ".../MobileOffice/DROPBOX/" and a path ".../MobileOffice/DROPBOX/E/MyScan/g1/p.jpg",
			// the segment up to the next '/' gives "E".
			String base = DropboxUtils.getExternalStorageDir() + "/MobileOffice/DROPBOX/";
			int end = fileLocalPath.indexOf("/", base.length());
			if (fileLocalPath.startsWith(base) && end > 0) {
				email = fileLocalPath.substring(base.length(), end);
			}
		}
		String externalPath = DropboxUtils.getExternalStorageDir();
		// Removes the local account prefix plus removePath and puts deletePath in front. With
		// removePath "MyScan" and deletePath "/MobileOffice/u/MyScan", the path above becomes
		// "/MobileOffice/u/MyScan/g1/p.jpg".
		String relativePath = fileLocalPath.replace(externalPath
				+ "/MobileOffice/DROPBOX" + "/" + email + "/" + removePath, "");
		String pathSuffix = deletePath + relativePath;
		return pathSuffix;
	}

	/**
	 * Removes the folder and all its contents. It is used to empty the download temp area before a
	 * new download.
	 */
	private static void clearDirectory(String fullpath) {
		File dirFile = new File(fullpath);
		if (dirFile != null) {
			deleteRecursively(dirFile);
		}
	}

	/**
	 * Keeps the order of pendingFiles, so each path lines up with the remote path at the same
	 * index in remotePaths.
	 */
	private ArrayList getLocalFilePaths() {
		ArrayList<String> localfiles = new ArrayList<String>();
		for (Iterator<File> iterator = pendingFiles.iterator(); iterator
				.hasNext();) {
			File file = (File) iterator.next();
			localfiles.add(file.getPath());
		}
		return localfiles;
	}

	/**
	 * Same result as fetchList, so it is null rather than an empty list when the folder is empty.
	 */
	public List listFiles(String remotepath) {
		List entries = fetchList(remotepath);
		return entries;
	}

	/**
	 * True when the database returns one or more records for this type, name and action code. A
	 * null or empty result gives false.
	 */
	public boolean hasLocalRecords(int filetype, int actiontype, String name) {
		boolean hasRecords = false;
		List files = TransferDatabase
				.getInstance(context).getFilesByTypeAndName(filetype, name,
						actiontype);
		if (files != null && files.size() > 0) {
			return true;
		}
		return hasRecords;
	}

	/**
	 * Delegates to hasLocalRecords with the same type, action and name.
	 */
	public boolean hasLocalRecordsFor(int filetype, int actiontype,
			String name, String activeTime) {
		return hasLocalRecords(filetype, actiontype, name);
	}

	/**
	 * Creates new lists on every call, so only the files found under uploadpath in this call are
	 * queued. originPath is the folder name that toRelativePath strips. Returns false only when
	 * startUploads returns 0.
	 */
	public boolean uploadFileList(File uploadpath, String destpath,
			Integer filetype, String groupname, final String originPath) {

		pendingFiles = new ArrayList();
		remotePaths = new ArrayList();
		collectFiles(uploadpath, destpath, originPath);
		UploadManager uploadTasks = new UploadManager(context);
		uploadTasks.setPathType(groupname);
		uploadTasks.setPaths(remotePaths);
		long result = uploadTasks.startUploads(getLocalFilePaths(), destpath,
				filetype);
		if (result == 0) {
			return false;
		} else {
			return true;
		}

	}

	public boolean downloadScanFiles2Local(String key, String scanGroupName)
			throws DropboxException {
		Logger.logDetail("DropboxAPI",
				" downloadScanFiles2Local start");
		// pauseScanDownload builds its pattern from the userId field, so it is assigned first.
		userId = DropboxUtils.getEmail(api);
		// Scan records are looked up as "/MyScan/" + group, while PDF and snap records are looked
		// up by the bare file name.
		if (hasLocalRecords(1001, 2, "/MyScan/" + scanGroupName)) {
			pauseScanDownload(key, scanGroupName, false);
		}

		status = 0;
		fileName = scanGroupName;
		int filetype = 1001;
		String sourcePath = "/MobileOffice/" + key + "/MyScan/"
				+ scanGroupName + "/";
		String explocalDir = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId;

		Logger.logWithTag("DropboxAPI", "delete temp path");
		// Swaps the account folder for the temp folder. ".../MobileOffice/DROPBOX/E" becomes
		// ".../dropbox_download_tempdata", and "/MyScan/" is then appended.
		clearDirectory(explocalDir.replace(
				"/MobileOffice/DROPBOX/" + userId,
				"/dropbox_download_tempdata")
				+ "/MyScan/");
		Logger.logWithTag("DropboxAPI", "sourcePath [" + sourcePath + "]");
		Logger.logWithTag("DropboxAPI", "localDirPath [" + explocalDir + "]");

		List entries = new ArrayList();
		entries = FileListUtils.listCloudFiles(sourcePath, api);
		// An empty or unlistable cloud group throws, so nothing is queued.
		if (entries == null || entries.size() == 0) {
			Logger.logError("DropboxAPI",
					" No files in that directory");
			throw new DropboxException("No files in that directory");
		} else {
			List transefiles = new ArrayList();
			// Items target the local account folder and are built with the same download action
			// code 2 that the record queries use.
			transefiles = FileListUtils.buildTransferItems(entries,
					explocalDir, key, filetype, 2, null);
			DownloadManager downloadTasks = new DownloadManager(context);
			downloadTasks.setPathType("/MyScan");
			long result = downloadTasks.startDownloads(transefiles, true);
			if (result == 0) {
				return false;
			} else {
				return true;
			}

		}
	}

	public boolean downloadCloudFile(String cloudPath, String localPath,
			int service, String groupname) throws FileNotFoundException {
		// Unlike the scan, PDF and snap downloads, this sets status to 1, does not assign userId
		// and does not pause earlier transfers.
		status = 1;
		String origin = null;
		// 1001, 1002 and 1003 select the path types "/MyScan", "/MyPDF" and "/MySnap". Any other
		// value leaves origin null for setPathType.
		switch (service) {
		case 1001:
			origin = "/MyScan";
			break;
		case 1002:
			origin = "/MyPDF";
			break;
		case 1003:
			origin = "/MySnap";
			break;
		default:
			break;
		}
		Entry metadata = DropboxUtils.getCloudMetadata(cloudPath, api);
		// Missing cloud metadata ends the call with FileNotFoundException before any transfer is
		// queued.
		if (metadata == null) {
			Logger.logError("DropboxAPI",
					" file not existed in cloud");
			throw new FileNotFoundException("file  not existed in cloud");
		} else {
			Entry source = metadata;
			List entries = new ArrayList();
			entries.add(source);

			List transefiles = new ArrayList();
			// Only this path passes groupname to buildTransferItems, and it uses the caller's
			// localPath instead of the account folder.
			transefiles = FileListUtils.buildTransferItems(entries, localPath,
					null, service, 2, groupname);

			DownloadManager downloadTasks = new DownloadManager(context);
			downloadTasks.setPathType(origin);
			long result = downloadTasks.startDownloads(transefiles, true);
			if (result == 0) {
				return false;
			} else {
				return true;
			}
		}

	}

	// ////////////////////////////////Scan file//////////////////////////////////////
	public boolean renameScanGroup(String oldName, String newName, String user) throws DropboxException {
		// Moves the whole group folder. Failures reach the caller as DropboxException, so the true
		// return only means the move call did not throw.
		Logger.logDetail("DropboxAPI",
				" rename cloud scan file start");
		String oldPath = "/MobileOffice/" + user + "/MyScan/" + oldName + "/";
		String newPath = "/MobileOffice/" + user + "/MyScan/" + newName + "/";
		Logger.logWithTag("DropboxAPI", "oldScanGroupID [" + oldName + "]");
		Logger.logWithTag("DropboxAPI", "newScanGroupID [" + newName + "]");
		api.move(oldPath, newPath);
		Logger.logDetail("DropboxAPI",
				" rename cloud scan file end");
		return true;
	}

	/**
	 * upload scan files
	 */
	public boolean uploadScan(String user, String groupName) throws DropboxException {

		// Pauses any queued upload of the same group, then uploads the local folder
		// ".../MobileOffice/DROPBOX/<email>/MyScan/<group>". Returns false when that folder does
		// not exist.
		boolean uploadresult = false;
		Logger.logDetail("DropboxAPI",
				"uploadScan function start");
		int groupType = 1001;
		if (hasLocalRecords(groupType, 1, "/MyScan/" + groupName)) {
			pauseScanUpload(user, groupName, false);
		}

		fileName = groupName;
		String localEmail = DropboxUtils.getEmail(api);
		String exterStorage = DropboxUtils.getExternalStorageDir();

		String localPath = exterStorage + "/MobileOffice/DROPBOX" + "/"
				+ localEmail + "/" + "MyScan" + "/" + groupName;
		File uploadpath = new File(localPath);
		if (uploadpath.exists()) {
			String destpath = "/MobileOffice/" + user + "/MyScan";
			String remotePath = destpath + "/" + groupName;
			// When DropboxUtils.isCloudPathFree reports true for the group's cloud folder, that
			// folder is deleted before the upload is queued.
			if (DropboxUtils.isCloudPathFree(remotePath, api)) {
				DropboxUtils.deleteCloudFile(remotePath, api);
			}
			// "/MyScan" is the path type given to UploadManager, and "MyScan" is the folder
			// segment that toRelativePath strips from each local path.
			uploadresult = uploadFileList(uploadpath, destpath, 1001,
					"/MyScan", "MyScan");
		}

		return uploadresult;
	}

	public void pauseScanUpload(String agencyCode, String groupName,
			boolean isReturnMessage) {
		Logger.logDetail("DropboxAPI", "pauseScanUpload onStart");
		// The pattern ends in "/%" after the group folder. The retry variant strips exactly that
		// tail before reporting.
		String destpath = "/MobileOffice/" + agencyCode + "/MyScan/"
				+ groupName + "/%";
		pauseUpload(destpath, 1001, "/MyScan", isReturnMessage);
		Logger.logDetail("DropboxAPI", "pauseScanUpload onEnd");
	}

	/**
	 * delete scan files
	 */
	public boolean removeScanGroup(String scanGroupId, String user) throws DropboxException {

		// The trailing slash makes the path name the group folder, so the whole group is deleted.
		String scanGroupPath = "/MobileOffice/" + user + "/MyScan/"
				+ scanGroupId + "/";
		Logger.logWithTag("DropboxAPI", "ScanGroupID [" + scanGroupId + "]");
		Logger.logWithTag("DropboxAPI", " **** ScanGroupPath [" + scanGroupPath
				+ "]");
		Logger.logDetail("DropboxAPI",
				" Remove cloud scan files start");
		api.delete(scanGroupPath);
		Logger.logDetail("DropboxAPI",
				" Remove cloud scan files end");
		return true;
	}

	public void pauseScanDownload(String agencyCode, String ScanGroupName,
			boolean isReturnMessage) {
		Logger.logStep("pauseScanDownload onStart");
		// Built from the userId field, which a download method must have set first.
		String destpath = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId + "/MyScan" + "/"
				+ ScanGroupName + "/%";
		pauseDownload(destpath, 1001, "/MyScan", isReturnMessage);
		Logger.logStep("pauseScanDownload onEnd");
	}

	// ////////////////////////////////////pdf
	// file//////////////////////////////////////////////

	public boolean renamePdfFile(String oldName, String newName, String user) throws DropboxException {
		// Adds ".pdf" when it is missing, so "report" becomes "report.pdf" and "a.pdf" stays as it
		// is. Both names are normalized before the move.
		Logger.logDetail("DropboxAPI",
				" rename cloud PDF file start");

		if (!oldName.endsWith(".pdf")){
			oldName = oldName + ".pdf";
		}

		if (!newName.endsWith(".pdf")){
			newName = newName + ".pdf";
		}

		String oldPath = "/MobileOffice/" + user + "/MyPDF/" + oldName;
		String newPath = "/MobileOffice/" + user + "/MyPDF/" + newName;
		Logger.logWithTag("DropboxAPI", "oldFileName [" + oldName + "]");
		Logger.logWithTag("DropboxAPI", "newFileName [" + newName + "]");
		api.move(oldPath, newPath);
		Logger.logDetail("DropboxAPI",
				" rename cloud PDF file end");
		return true;
	}

	public boolean removePdfFile(String fileName, String user) throws DropboxException {
		Logger.logDetail("DropboxAPI",
				" Remove cloud PDF file start");
		// Adds the extension here too, so callers may pass the name with or without ".pdf".
		if (!fileName.endsWith(".pdf")){
			fileName = fileName + ".pdf";
		}
		
		String pdfPath = "/MobileOffice/" + user + "/MyPDF/" + fileName;
		Logger.logWithTag("DropboxAPI", "PDF name [" + fileName + "]");
		Logger.logWithTag("DropboxAPI", " **** PDFPath [" + pdfPath + "]");
		Logger.logDetail("DropboxAPI",
				" Remove Cloud PDF file start");
		api.delete(pdfPath);
		Logger.logDetail("DropboxAPI",
				" Remove cloud PDF file end");
		return true;
	}

	public boolean uploadPdf(String user, String fileName) throws DropboxException {

		// The name is normalized before the record check, so the lookup and the pause pattern both
		// use the ".pdf" name. A missing local file returns false without queuing anything.
		boolean uploadresult = false;
		Logger.logDetail("DropboxAPI",
				"uploadPDF function start");
		String localEmail = DropboxUtils.getEmail(api);
		String exterStorage = DropboxUtils.getExternalStorageDir();

		if (!fileName.endsWith(".pdf")){
			fileName = fileName + ".pdf";
		}
		
		if (hasLocalRecords(1002, 1, fileName)) {
			pausePdfUpload(user, fileName, false);
		}
		String localPath = exterStorage + "/MobileOffice/DROPBOX" + "/"
				+ localEmail + "/" + "MyPDF" + "/" + fileName;
		File uploadPath = new File(localPath);
		if (uploadPath.exists()) {
			String destPath = "/MobileOffice/" + user + "/MyPDF";
			uploadresult = uploadFileList(uploadPath, destPath, 1002,
					"/MyPDF", "MyPDF");
			Logger.logDetail("DropboxAPI",
					"uploadPDF function end");
		} else {

			return false;
		}

		return uploadresult;
	}

	public void pausePdfUpload(String user, String fileName,
			boolean isReturnMessage) {
		Logger.logDetail("DropboxAPI", "pauseScanUpload onStart");
		// No slash before "%", so "a.pdf" gives ".../MyPDF/a.pdf%".
		String destpath = "/MobileOffice/" + user + "/MyPDF/" + fileName + "%";
		pauseUpload(destpath, 1002, "/MyPDF", isReturnMessage);
		Logger.logDetail("DropboxAPI", "pauseScanUpload onEnd");
	}

	public boolean downloadPdfFile2Local(String key, String fileName)
			throws FileNotFoundException, DropboxException {
		Logger.logDetail("DropboxAPI",
				" downloadPDFFiles2Local start");
		
		// Normalized first, so the record lookup, the pause pattern and the cloud path all use the
		// same ".pdf" name.
		if (!fileName.endsWith(".pdf")){
			fileName = fileName + ".pdf";
		}
		
		// Assigned before the pause check, because pausePdfDownload reads userId.
		userId = DropboxUtils.getEmail(api);
		if (hasLocalRecords(1002, 2, fileName)) {
			pausePdfDownload(key, fileName, false);
		}
		status = 0;
		String explocalDir = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId;
		String sourcePath = "/MobileOffice/" + key + "/MyPDF/" + fileName;

		Logger.logWithTag("DropboxAPI", "sourcePath [" + sourcePath + "]");

		Logger.logWithTag("DropboxAPI", "delete temp path");
		// Same temp-folder swap as the scan download, emptying
		// ".../dropbox_download_tempdata/MyPDF/".
		clearDirectory(explocalDir.replace(
				"/MobileOffice/DROPBOX/" + userId,
				"/dropbox_download_tempdata")
				+ "/MyPDF/");

		Entry metadata = DropboxUtils.getCloudMetadata(sourcePath, api);
		if (metadata == null) {
			Logger.logError("DropboxAPI",
					" file not existed in cloud");
			throw new FileNotFoundException("file  not existed in cloud");
		} else {
			Entry source = metadata;
			List entries = new ArrayList();
			entries.add(source);

			List transefiles = new ArrayList();
			transefiles = FileListUtils.buildTransferItems(entries,
					explocalDir, key, 1002, 2, null);
			DownloadManager downloadTasks = new DownloadManager(context);
			downloadTasks.setPathType("/MyPDF");
			long result = downloadTasks.startDownloads(transefiles, true);
			if (result == 0) {
				return false;
			} else {
				return true;
			}
		}

	}

	public void pausePdfDownload(String agencyCode, String fileName,
			boolean isReturnMessage) {

		Logger.logStep("pausePdfDownload onStart");
		// Uses the userId field, which an earlier download must have set.
		String destpath = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId + "/MyPDF" + "/"
				+ fileName + "%";
		pauseDownload(destpath, 1002, "/MyPDF", isReturnMessage);
		Logger.logStep("pausePdfDownload onEnd");
	}

	// ////////////////////////PDF file////////////////////////////////////

	// ////////////////////////////////Snap file//////////////////////////////////////
	public boolean renameSnapFile(String oldName, String newName, String user) throws DropboxException {
		// Unlike the PDF methods, snap names are used as given, with no extension added.
		Logger.logDetail("DropboxAPI",
				" rename cloud snap file start");

		String oldPath = "/MobileOffice/" + user + "/MySnap/" + oldName;
		String newPath = "/MobileOffice/" + user + "/MySnap/" + newName;
		Logger.logWithTag("DropboxAPI", "oldFileName [" + oldName + "]");
		Logger.logWithTag("DropboxAPI", "newFileName [" + newName + "]");
		api.move(oldPath, newPath);
		Logger.logDetail("DropboxAPI",
				" rename cloud snap file end");
		return true;
	}

	public boolean removeSnapFile(String fileName, String user) throws DropboxException {

		// Despite its name, pdfPath holds the snap file's cloud path.
		String pdfPath = "/MobileOffice/" + user + "/MySnap/" + fileName;
		Logger.logWithTag("DropboxAPI", "Snap file [" + fileName + "]");
		Logger.logWithTag("DropboxAPI", " **** PDFPath [" + pdfPath + "]");
		Logger.logDetail("DropboxAPI",
				" Remove cloud Snap file start");
		api.delete(pdfPath);
		Logger.logDetail("DropboxAPI",
				" Remove cloud Snap file end");
		return true;
	}

	public boolean uploadSnap(String user, String fileName) throws DropboxException {
		// Pauses any queued upload of the same name, then uploads a single local file. Returns
		// false when that file does not exist.
		boolean uploadresult = false;
		Logger.logDetail("DropboxAPI",
				"uploadSnap function start");
		if (hasLocalRecords(1003, 1, fileName)) {
			pauseSnapUpload(user, fileName, false);
		}
		String localEmail = DropboxUtils.getEmail(api);
		String exterStorage = DropboxUtils.getExternalStorageDir();

		// Here destPath holds the local file path and localPath the cloud folder, and they are
		// passed to uploadFileList in that order.
		String destPath = exterStorage + "/MobileOffice/DROPBOX" + "/"
				+ localEmail + "/" + "MySnap" + "/" + fileName;

		File snapFile = new File(destPath);
		if (snapFile.exists()) {
			String localPath = "/MobileOffice/" + user + "/MySnap";
			uploadresult = uploadFileList(snapFile, localPath, 1003, "/MySnap", "MySnap");
			Logger.logDetail("DropboxAPI",
					"uploadSnap function end");
		}
		return uploadresult;
	}

	public void pauseSnapUpload(String user, String fileName,
			boolean isReturnMessage) {
		Logger.logDetail("DropboxAPI", "pauseScanUpload onStart");
		String destpath = "/MobileOffice/" + user + "/MySnap/" + fileName + "%";
		pauseUpload(destpath, 1003, "/MySnap", isReturnMessage);
		Logger.logDetail("DropboxAPI", "pauseScanUpload onEnd");
	}

	public boolean downloadSnapFiles2Local(String key, String fileName)
			throws FileNotFoundException, DropboxException {
		Logger.logDetail("DropboxAPI",
				" downloadSnapFiles2Local start");
		// Set before the pause check, which reads userId to build its pattern.
		userId = DropboxUtils.getEmail(api);
		if (hasLocalRecords(1003, 2, fileName)) {
			pauseSnapDownload(key, fileName, false);
		}
		status = 0;
		String explocalDir = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId;
		String sourcePath = "/MobileOffice/" + key + "/MySnap/" + fileName;

		Logger.logWithTag("DropboxAPI", "sourcePath [" + sourcePath + "]");

		Logger.logWithTag("DropboxAPI", "delete temp path");
		// Empties ".../dropbox_download_tempdata/MySnap/" before queuing.
		clearDirectory(explocalDir.replace(
				"/MobileOffice/DROPBOX/" + userId,
				"/dropbox_download_tempdata")
				+ "/MySnap/");

		Entry metadata = DropboxUtils.getCloudMetadata(sourcePath, api);
		if (metadata == null) {
			Logger.logError("DropboxAPI",
					" file not existed in cloud");
			throw new FileNotFoundException("file  not existed in cloud");
		} else {
			Entry source = metadata;
			List entries = new ArrayList();
			entries.add(source);

			List transefiles = new ArrayList();
			transefiles = FileListUtils.buildTransferItems(entries,
					explocalDir, key, 1003, 2, null);
			DownloadManager downloadTasks = new DownloadManager(context);
			downloadTasks.setPathType("/MySnap");
			long result = downloadTasks.startDownloads(transefiles, true);
			if (result == 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	public void pauseSnapDownload(String agencyCode, String fileName,
			boolean isReturnMessage) {
		Logger.logStep("pauseSnapDownload onStart");
		// Snap and PDF patterns put "%" right after the name, while scan patterns use "/%" after
		// the group folder.
		String destpath = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId + "/MySnap" + "/"
				+ fileName + "%";
		pauseDownload(destpath, 1003, "/MySnap", isReturnMessage);
		Logger.logStep("pauseSnapDownload onEnd");
	}

	// ////////////////////////////////Snap file//////////////////////////////////////

	public byte[] getThumbnail(String path) throws IOException, DropboxException {
		// Asks for a PNG preview sized to fit 320x240 and reads the whole stream into memory.
		byte[] thumbs = StreamUtils.readStreamToBytes(api.getThumbnailStream(path,
				DropboxAPI.ThumbSize.BESTFIT_320x240,
				DropboxAPI.ThumbFormat.PNG));
		return thumbs;
	}

	public String getUserId() {
		return userId;
	}

	public DropboxAPI getApi() {
		return api;
	}

	/**
	 * Returns null, not an empty list, when the listing is null or empty. Otherwise it returns one
	 * CloudEntry per listed entry.
	 */
	public List fetchList(String path) {
		List remoteList = null;
		Logger.logStep(" fetchList start");
		List list = DropboxUtils.listCloudFiles(path, api);
		if (list != null && list.size() > 0) {
			remoteList = convertEntries(list);
		}
		return remoteList;

	}

	/**
	 * Retry variant: when no record matches, it looks once more after a second and then posts
	 * status 700 to the handler. It depends on userId as the other download pause helpers do.
	 */
	public void pauseScanDownloadSilently(String agencyCode, String ScanGroupID) {
		Logger.logStep("pauseScanDownload onStart");
		String destpath = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId + "/MyScan" + "/"
				+ ScanGroupID + "/%";
		pauseDownloadWithRetry(destpath, 1001, "/MyScan", 0);
		Logger.logStep("pauseScanDownload onEnd");
	}

	public void pausePdfDownloadSilently(String agencyCode, String fileName) {
		Logger.logStep("pausePdfDownload onStart");
		String destpath = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId + "/MyPDF" + "/"
				+ fileName + "%";
		pauseDownloadWithRetry(destpath, 1002, "/MyPDF", 0);
		Logger.logStep("pausePdfDownload onEnd");
	}

	public void pauseSnapDownloadSilently(String agencyCode, String ScanGroupID) {
		Logger.logStep("pauseSnapDownload onStart");
		String destpath = DropboxUtils.getExternalStorageDir()
				+ "/MobileOffice/DROPBOX" + "/" + userId + "/MySnap" + "/"
				+ ScanGroupID + "%";
		// No slash before "%", so the reported name after stripping is ".../MySnap/<name>".
		pauseDownloadWithRetry(destpath, 1003, "/MySnap", 0);
		Logger.logStep("pauseSnapDownload onEnd");
	}

	public boolean renameCloudFile(String parentPath, String oldName,
			String newName) throws DropboxException {
		Logger.logDetail("DropboxAPI",
				" rename cloud snap file start");

		// Joins the caller's parent path and names with '/', so "/a" and "b" give "/a/b".
		String oldPath = parentPath + "/" + oldName;
		String newPath = parentPath + "/" + newName;
		Logger.logWithTag("DropboxAPI", "oldFileName [" + oldName + "]");
		Logger.logWithTag("DropboxAPI", "newFileName [" + newName + "]");
		api.move(oldPath, newPath);
		Logger.logDetail("DropboxAPI",
				" rename cloud snap file end");
		return true;
	}

	/**
	 * Upload retry variant with the same "/%" group pattern as pauseScanUpload. It needs no
	 * userId, because upload patterns use agencyCode.
	 */
	public void pauseScanUploadSilently(String agencyCode, String groupName) {
		Logger.logDetail("DropboxAPI", "pauseScanUpload onStart");
		String destpath = "/MobileOffice/" + agencyCode + "/MyScan/"
				+ groupName + "/%";
		pauseUploadWithRetry(destpath, 1001, "/MyScan", 0);
		Logger.logDetail("DropboxAPI", "pauseScanUpload onEnd");
	}

	public void pausePdfUploadSilently(String agencyCode, String fileName) {
		Logger.logDetail("DropboxAPI", "pauseScanUpload onStart");
		String destpath = "/MobileOffice/" + agencyCode + "/MyPDF/"
				+ fileName + "%";
		pauseUploadWithRetry(destpath, 1002, "/MyPDF", 0);
		Logger.logDetail("DropboxAPI", "pauseScanUpload onEnd");
	}

	public void pauseSnapUploadSilently(String agencyCode, String fileName) {
		Logger.logDetail("DropboxAPI", "pauseScanUpload onStart");
		String destpath = "/MobileOffice/" + agencyCode + "/MySnap/"
				+ fileName + "%";
		pauseUploadWithRetry(destpath, 1003, "/MySnap", 0);
		Logger.logDetail("DropboxAPI", "pauseScanUpload onEnd");
	}

	/**
	 * Deletes every transfer record in the database and always returns true.
	 */
	public boolean clearLocalCache() {

		TransferDatabase.getInstance(context).deleteAllFiles();

		return true;
	}

	/**
	 * get available diskspace from quota info
	 */
	public long getQuota() throws DropboxException {
		// Delegates to DropboxUtils.getAvailableSpace. Errors propagate as DropboxException.
		return DropboxUtils.getAvailableSpace(api);
	}

	public int getStatus() {

		return status;
	}

	public Account fetchAccountInfo() {
		try {
			// Asked afresh of the current session on every call, so the quota is the signed-in
			// account's as it is now. A failed request leaves the last value.
			api = DropboxSession.getSession();
			// When the session returns null, api also becomes null and accountInfo keeps its last
			// value.
			if (api != null) {
				accountInfo = api.accountInfo();
			}
		} catch (DropboxException e) {
			Logger.logError("DropboxAPI",
					" get account info fail, error message:" + e.getMessage());
			e.printStackTrace();
		}
		return accountInfo;
	}

	/**
	 * Cached value from the last successful fetchAccountInfo, with no network call. It is null
	 * before the first success.
	 */
	public Account getAccountInfo() {
		return accountInfo;
	}
}
