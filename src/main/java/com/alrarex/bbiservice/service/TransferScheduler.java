/*
 * Schedules file transfers. Each download or upload is first recorded as a task in
 * TransferDatabase, then a background download or upload service is started with the task id, and
 * LOAD_ACTION broadcasts tell listeners about queued or failed tasks. The database calls use
 * transfer type 2 for downloads and type 1 for uploads. startUpload reuses tasks already stored
 * for the same file name and upload path and starts at most one upload service per call, while
 * resumeTask takes the next stored task from the database. Upload items are sorted into PHOTO,
 * AUDIO, VIDEO or FILE by extension.
 */
package com.alrarex.bbiservice.service;

import android.content.Context;
import android.content.Intent;

import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.TransferTask;
import com.alrarex.bbiservice.model.UploadItem;
import com.alrarex.bbiservice.util.Logger;
import com.alrarex.bbiservice.util.ProgressNotifier;
import com.alrarex.bbiservice.util.TransferDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TransferScheduler {
	private Context context;
	/**
	 * Upper-case extensions including the dot, filled once by initExtensions in the constructor;
	 * matching upper-cases the file name, so its case does not matter.
	 */
	private String[] photoExtensions;
	private String[] videoExtensions;
	private String[] audioExtensions;

	public TransferScheduler(Context context) {
		this.context = context;
		initExtensions();
	}

	/**
	 * The nested calls run innermost first, so PHOTO is tried, then AUDIO, then VIDEO, and the
	 * first match sticks because matchMediaType only changes a FILE value. Example: clip.mp4
	 * misses the photo and audio lists and ends with .MP4, giving VIDEO; a null or unmatched name
	 * gives FILE.
	 */
	private String getMediaType(String aFileName) {
		if (aFileName != null) {
			return matchMediaType(aFileName, "VIDEO", matchMediaType(aFileName,
					"AUDIO", matchMediaType(aFileName, "PHOTO", "FILE")));
		}

		return "FILE";
	}

	/**
	 * An unknown type yields an empty array, so nothing can match it.
	 */
	private String[] extensionsFor(String aMediaType) {
		if ("PHOTO".equals(aMediaType)) {
			return photoExtensions;
		}
		if ("VIDEO".equals(aMediaType)) {
			return videoExtensions;
		}
		if ("AUDIO".equals(aMediaType)) {
			return audioExtensions;
		}
		return new String[0];
	}

	private String matchMediaType(String aFileName, String aMediaTypeToMatch,
			String aValue) {
		if ("FILE".equals(aValue)) {
			for (String extension : extensionsFor(aMediaTypeToMatch)) {
				if (aFileName.toUpperCase().endsWith(extension)) {
					aValue = aMediaTypeToMatch;
					break;
				}
			}
		}
		return aValue;
	}

	/**
	 * Returns 0 when lfi is null or its name would land outside path, and -1 once the task is
	 * queued, re-announced or stored. An existing task for the same item and destination is only
	 * broadcast again, unless its status is 4 and the third field of its group info is cancel
	 * download; in that case it is deleted and queued afresh.
	 */
	public int startDownload(FileItem lfi, String path, boolean doOpen, String logicalpath, String path1, String caption)
	{
		Logger.info("BackGroundLoadService onStart");
		int ret = 0;
		long id;

		// For a /MyScan caption the cloud path comes from path1 instead of logicalpath.
		if (caption != null && "/MyScan".equals(caption)) // scan download
			logicalpath = path1;
		if (lfi != null) {
			File tempdir = new File(path, lfi.name);
			// Rejects a name such as ../x that resolves outside the destination folder, before any
			// task is stored.
			if (!isWithinFolder(new File(path), tempdir)) {
				Logger.info("download name outside destination folder: " + lfi.name);
				return ret;
			}
			TransferDatabase db = TransferDatabase.getInstance(context);
		    id = db.findIdByItemAndDest(lfi, path);
		    if (!isDownloadBlocked(context)) {
		    	if (id == -1) {
			      Logger.info("new task");
			      queueDownload(lfi, path, doOpen, logicalpath);
		    	} else {
		    		TransferTask task = db.getTask(id);
		    		if (task.status == 4) {
		    			String [] s = db.getGroupInfo(task.groupid);
		    			if ("cancel download".equals(s[2])) {
		    				db.deleteTask(id);
				    		queueDownload(lfi, path, doOpen, logicalpath);
				    		return -1;
		    			}
		    		}
		    		broadcastTaskAdded(id, lfi, path, logicalpath);
		    	}
		    } else {
		    	// In this branch a new task is only stored with state 0, and no service is
		    	// started.
		    	if (id == -1)
		    		insertDownloadTask(lfi, path, 0, logicalpath);
		    }
		    
		    ProgressNotifier.getInstance().show(context);
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Compares canonical paths, so .. and links are resolved first, and the trailing separator
	 * stops a sibling such as /data/dl2 from passing as inside /data/dl. Any IOException counts as
	 * outside.
	 */
	private static boolean isWithinFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Stores a download task with type 2 and returns its new id; the name, size and item come from
	 * lfi.
	 */
	private long insertDownloadTask(FileItem lfi, String path, int state,
			String path1) {
		TransferDatabase db = TransferDatabase.getInstance(context);
		return db.addSingleTask(lfi.logicalpath, path, 2,
				state, lfi.name, lfi.filesize, lfi, path1);
	}

	public static boolean isDownloadBlocked(Context context) {
		return false;
	}
	
	public static boolean isUploadBlocked(Context context) {
		return false;
	}

	/**
	 * Tells listeners that a download task already exists, passing the item, local path and cloud
	 * path under the LOAD_ACTION action.
	 */
	public void broadcastTaskAdded(long id, FileItem file, String destPath,
			String logicalpath) {
		Intent sendIntent = new Intent();
		sendIntent.putExtra("id", id);
		sendIntent.putExtra("data", (FileItem) file);
		sendIntent.putExtra("path", destPath);
		sendIntent.putExtra("cloudPath", logicalpath);
		sendIntent.putExtra("loadState", 3363);
		sendIntent.putExtra("state_load", 2);
		sendIntent.setAction("com.alrarex.cloudstorage.LOAD_ACTION");
		context.sendBroadcast(sendIntent);
	}

	/**
	 * Starts the download service through the application context, with the task id, item and
	 * destination as extras.
	 */
	public void startDownloadService(long id, FileItem file, String destPath,
			boolean doOpen) {
		Intent downloadService = new Intent(context.getApplicationContext(),
				BackgroundDownloadService.class);
		downloadService.putExtra("id", id);
		downloadService.putExtra("data", file);
		downloadService.putExtra("path", destPath);
		downloadService.putExtra("loadState", 2);

		context.startService(downloadService);
	}

	public void queueDownload(FileItem file, String destPath, boolean doOpen,
			String logicalpath) {
		// the task is stored in the database before the service starts
		long id = insertDownloadTask(file, destPath,
				2, logicalpath);

		startDownloadService(id, file, destPath, doOpen);
	}

	private void initExtensions() {
		Logger.info("U onCreate");

		photoExtensions = new String[] { ".BMP", ".GIF", ".JPG", ".PNG", ".TIF" };
		videoExtensions = new String[] { ".RM", ".RMVB", ".MP4", ".MKV", ".3GP",
				".AVI", ".FLV", ".M4V", ".MOV", ".MPG", ".MPEG", ".RV", ".VOB",
				".WMV", ".M2TS", ".MTS", ".TS" };
		audioExtensions = new String[] { ".M4A", ".MP3", ".AAC" };
	}

	private void startUploadService(long id) {
		Intent uploadService = new Intent(context,
				BackgroundUploadService.class);
		uploadService.putExtra("id", id);

		context.startService(uploadService);
	}

	/**
	 * files and uploadPaths are parallel lists read at the same index, so uploadPaths needs at
	 * least as many entries as files. Files that already have an upload task are reported through
	 * broadcastStatusList, and new files that exist and are non-empty are stored as one batch.
	 * Always returns 0.
	 */
	public int startUpload(ArrayList files, String destPath,
			String progressPath, ArrayList uploadPaths) {
		ArrayList<TransferTask> hm = TransferDatabase.getInstance(context).getTasksByType(1);
		ArrayList items = new ArrayList();
		ArrayList states = new ArrayList();
		ArrayList uitems = new ArrayList();
		long sid = -1; // the first task id to exe
		
		// state starts as the blocked flag and turns true at the first existing task, so sid keeps
		// that first id and later matches do not replace it.
		boolean state = isUploadBlocked(context);
		for (int i = 0; i < files.size(); i++) {

			String filepath = (String) files.get(i);
			File f = new File(filepath);

			long id = findTaskId(hm, f.getName(), (String) uploadPaths.get(i));
			if (id != -1) {
				UploadItem item = new UploadItem((String) uploadPaths.get(i),
						null, null, filepath);
				item.name = f.getName();
				item.mediatype = getMediaType(item.name);
				item.logicalpath = (String) filepath;
				item.id = "" + id;
				uitems.add(item);
				states.add(0);
			}

			if (id != -1 && state == false) { // search pending upload tasks
				state = true;
				sid = id;
			}

			Logger.info("STATE = " + state + " id = " + id + ",filepath = "
					+ filepath + ", uploadpath = "
					+ uploadPaths.get(i));

			Logger.info("id = " + id + " f.exists = " + f.exists()
					+ " f.length() = " + f.length());

			// Missing or empty files with no stored task are skipped without notice.
			if (id == -1 && f.exists() && f.length() > 0) {
				UploadItem item = new UploadItem((String) uploadPaths.get(i),
						null, null, filepath);
				item.name = f.getName();
				item.mediatype = getMediaType(item.name);
				item.logicalpath = (String) filepath;
				TransferTask tt = new TransferTask();
				tt.name = item.name;
				tt.id = 1;
				tt.destpath = (String) uploadPaths.get(i);
				// Adding a placeholder to hm makes a repeat of the same name and upload path later
				// in this call match it, with id 1, instead of being stored twice.
				hm.add(tt);

				items.add(item);
				states.add(0);
			}
		}

		// buildUploadTasks returns the new task ids, so items now holds Long ids rather than
		// UploadItems; the first new id is started only when no existing task was found.
		items = buildUploadTasks(items, states, progressPath);
		if (sid == -1) {
			if (items.size() > 0 && isUploadBlocked(context) == false)
				sid = (Long) items.get(0);
		}
		
		if (sid != -1) {
			startUploadService(sid);
		}
		
		if (uitems.size() != 0) {
			broadcastStatusList(progressPath, uitems, states);
		}

		ProgressNotifier.getInstance().show(context);
		return 0;
	}

	/**
	 * Linear scan that returns the id of the first task with the same name and destination path,
	 * or -1 when none matches or either argument is null.
	 */
	private long findTaskId(ArrayList<TransferTask> hm,
			String filename, String destpath) {
		if (filename == null || destpath == null)
			return -1;

		for (TransferTask tt : hm) {
			if (filename.equals(tt.name) && destpath.equals(tt.destpath)) {
				return tt.id;
			}
		}

		return -1;
	}

	/**
	 * Collects the path, upload path, file name and current length of each item and stores them in
	 * one batch with upload type 1; an empty list returns an empty list without touching the
	 * database.
	 */
	private ArrayList buildUploadTasks(ArrayList files, ArrayList states,
			String path) {
		if (files.size() == 0)
			return new ArrayList();

		ArrayList filepaths = new ArrayList();
		ArrayList uploadpaths = new ArrayList();
		ArrayList names = new ArrayList();
		ArrayList filesizes = new ArrayList();

		for (int i = 0; i < files.size(); i++) {
			UploadItem ui = (UploadItem) files.get(i);
			int state = ((Integer) states.get(i)).intValue();

			File f = new File(ui.filePath);
			filepaths.add(ui.filePath);
			uploadpaths.add(ui.uploadPath);
			names.add(f.getName());
			filesizes.add(f.length());
		}

		TransferDatabase db = TransferDatabase.getInstance(context);
		return db.addTaskBatch(filepaths, uploadpaths, 1,
				states, names, filesizes, files, path);
	}

	/**
	 * Takes the task that follows lastid and laststate from the database, sends the isUploadFail
	 * broadcast when task lastid has status 4, then starts the service matching the next task's
	 * type, or releases the database when the next id is -1.
	 */
	public void resumeTask(long lastid, int laststate) {
		TransferDatabase db = TransferDatabase.getInstance(context);
		TransferTask fileInfo = db.getNextTask(lastid, laststate);
		Logger.debug("fileInfo.loadStatus = " + fileInfo.transferType + " " + laststate + " " + fileInfo.destpath);
		Logger.debug("lastid = " + lastid + " , id = " + fileInfo.id);
		TransferTask lt = db.getTask(lastid);
		if (lt.status == 4) {
			sendLoadBroadcast(lt.transferType, lastid);
		}
		if (fileInfo.id != -1) {
			if (fileInfo.transferType == 2 && isDownloadBlocked(context) == false) {
				startDownloadService(fileInfo.id, (FileItem) fileInfo.item,
						fileInfo.destpath, false);
			} else if (fileInfo.transferType == 1 && isUploadBlocked(context) == false) {
				startUploadService(fileInfo.id);
			}
		} else {
			TransferDatabase.getInstance(context).release();
		}
	}

	/**
	 * Sets isUploadFail to true whatever loadType is, with the type in state_load and the given
	 * id.
	 */
	private void sendLoadBroadcast(int loadType, long lastid) {
		Intent sendIntent = new Intent();
		sendIntent.putExtra("loadState", 3343);
		sendIntent.putExtra("state_load", loadType);
		sendIntent.putExtra("id", lastid);
		sendIntent.setAction("com.alrarex.cloudstorage.LOAD_ACTION");
		sendIntent.putExtra("isUploadFail", true);
		context.sendBroadcast(sendIntent);
	}

	/**
	 * Sends the existing items with their parallel status list and destination folder; state_load
	 * 1 matches the upload transfer type used in this class.
	 */
	public void broadcastStatusList(String destFolder, ArrayList files,
			ArrayList status) {
		Intent sendIntent = new Intent();
		sendIntent.putExtra("items", files);
		sendIntent.putExtra("group_path", destFolder);
		sendIntent.putExtra("statuslist", status);
		sendIntent.putExtra("loadState", 3363);
		sendIntent.putExtra("state_load", 1);
		sendIntent.setAction("com.alrarex.cloudstorage.LOAD_ACTION");
		context.sendBroadcast(sendIntent);
	}

}
