/*
 * Keeps the single-file SNAP records of the current account. It inserts new rows with a status
 * picked from sign-in and network state, looks rows up by id or name, updates status and modify
 * time, deletes by id, and turns rows into PhotoRowItem2 entries with thumbnails loaded from
 * storage. Most queries are keyed by the account id from getUserId, which is "0" when no cloud
 * account is stored. Name-clash handling checks both the file on disk and the database before
 * choosing a numbered name.
 */
package com.obmemex.bizproductivitytool.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Business logic for accessing data in Data manager layer
 */

public class SnapRowItemListService {

	/**
	 * Context serves the preference reads, the network check and thumbnail loading; the DAO is
	 * built from it once, in the constructor.
	 */
	protected Context context;
	protected FileInfoDao fileInfoDao;

	public SnapRowItemListService(Context context) {
		this.context = context;

		fileInfoDao = new FileInfoDao(context);
	}

	/**
	 * Unlike saveNewSnapInDB, the caller supplies both the account id and the status. The row is
	 * stored under function SNAP, stamped with the current time, and the method returns the id the
	 * DAO assigns.
	 */
	public long saveNewPdfInDB(String fileName, String userId, int status) {
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, saveNewPdfInDB, started, fileName = "
				+ fileName);
		long fileId = -1;

		Date nowDate = new Date();

		FileInfo fileInfo = new FileInfo(userId, "SNAP",
				fileName, status, nowDate);
		fileId = fileInfoDao.addFileInfo(fileInfo);

		Logger.logDebugWithTag("BizProductivityTools",
				"SnapRowItemListService, saveNewPdfInDB, added FileID = " + fileId);

		return fileId;
	}


	/**
	 * Status is 0 when the account key is "0", the network is unavailable or forceOffline is set,
	 * and 3 otherwise. A signed-in user who is online with forceOffline false gets 3, and the same
	 * user offline gets 0. Returns the DAO's new id.
	 */
	public long saveNewSnapInDB(String fileName, boolean forceOffline) {
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, saveNewSnapInDB, started, fileName = "
				+ fileName);
		long fileId = -1;

		String accountID = getUserId();
		Date nowDate = new Date();

		FileInfo fileInfo;
		if (accountID.equals("0")
				|| !NetworkUtils.isNetworkAvailable(this.context) || forceOffline) {
			fileInfo = new FileInfo(accountID, "SNAP",
					fileName, 0, nowDate);
		} else {
			fileInfo = new FileInfo(accountID, "SNAP",
					fileName, 3, nowDate);
		}
		fileId = fileInfoDao.addFileInfo(fileInfo);

		Logger.logDebugWithTag("BizProductivityTools",
				"SnapRowItemListService, saveNewSnapInDB, added FileID = " + fileId);

		return fileId;
	}


	/**
	 * Takes the account id from the caller rather than from getUserId, so it can find rows of an
	 * account other than the current one.
	 */
	public FileInfo findSnapFileInfoByUserAndName(String fileName, String accountID) {
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, findSnapFileInfoByName, starts, fileName=" + fileName);
		FileInfo fileInfo = fileInfoDao.findByAccountIdAndFunctionAndName(accountID,
				"SNAP", fileName);
		Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, findSnapFileInfoByName, found fileInfo = " + fileInfo);
		return fileInfo;
	}

	/**
	 * Same account-key rule as in the scan service: "0" when no account is stored, otherwise
	 * CloudUtil's id, re-read on each call.
	 */
	public String getUserId() {

		SharedPreferences prefs = context.getSharedPreferences("com.alrarex.cloudstorage", Context.MODE_PRIVATE);
		String accountName = prefs.getString("account", null);
		String userId;
		if (accountName == null){
			userId = "0";
		}
		else{
			userId = CloudUtil.getAccountId(context);
		}
		return userId;
	}


	/**
	 * Lists the current account's SNAP rows whose name matches the text; underscores are escaped
	 * first, so "img_1" is sent as img\_1. Each thumbnail sits directly under the storage root for
	 * type code 333, with no crop folder in the path.
	 */
	public ArrayList getSnapBatchListByName(String fileName) {
		PhotoRowItem2 snapRowItem = null;
		ArrayList snapRowList = null;
		ArrayList<FileInfo> snapFileList = null;

		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, getSnapBatchList, started");

		snapRowList = new ArrayList();
		// escape underscores for the LIKE query
		fileName = fileName.replaceAll("_", "\\\\_");

		String accountID = getUserId();
		Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, getSnapBatchList, find user ID = " + accountID);
		snapFileList = fileInfoDao.findByAccountIdAndFunctionLikeFileName(accountID, "SNAP", fileName);
		Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, getSnapBatchList, snap group size = "
				+ snapFileList.size());

		for (FileInfo fileInfo : snapFileList) {
			Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, getSnapBatchList, fileInfo = "
					+ fileInfo);

			// build image path and load image
			String root = "";
			String thumbnailPath = "";
			int status = 0;
			String user_id = "0";

			// The default "0" is overwritten by the row's own value, which may be null; the null
			// check below sends that case to the default path.
			user_id = fileInfo.getUserId();

			if(user_id != null && !user_id.equals("0")){
				root = StorageUtil.buildTypePath(333);
			} else {
				root = StorageUtil.buildDefaultPath(333);
			}

			thumbnailPath = root + fileInfo.getFileName();

			String strDate = DateUtil.formatDate(fileInfo.getLastModifyTime());



			status = fileInfo.getStatus();

			// Row items built here carry no page count, unlike the scan rows.
			snapRowItem = new PhotoRowItem2(fileInfo.getFileId(), BitmapUtil.loadFilteredThumbnail(thumbnailPath,context),
					fileInfo.getFileName(), strDate, status, user_id);

			snapRowList.add(snapRowItem);
		}

		return snapRowList;
	}


	/**
	 * The changed-row count is only logged; callers get no result.
	 */
	public void updateSnapStatusInDB(long fileId, int status) {
		Logger.logWarningWithTag("BizProductivityTools",
				"SnapRowItemListService, updateStatusInDB, starts, fileId=" + fileId);
		int row = fileInfoDao.updateStatus((long)fileId, status);
		Logger.logDebugWithTag("BizProductivityTools",
				"SnapRowItemListService, updateStatusInDB, row=" + row);
	}


	/**
	 * Besides status and time, the row's account id is set to the current getUserId value, so a
	 * row saved under "0" moves to the signed-in account.
	 */
	public void updateSnapStatusAndAccountIdAndModifyTimeInDB(long fileId, int status, Date modifyta) {
		Logger.logWarningWithTag("BizProductivityTools",
				"SnapRowItemListService, updateStatusAndAccountIDAndLastModifyTimeInDB, starts, fileId=" + fileId);
		int row = fileInfoDao.updateStatusAndAccUserIdLastModifyTime((long)fileId, getUserId(), status, modifyta);
		Logger.logDebugWithTag("BizProductivityTools",
				"SnapRowItemListService, updateStatusAndAccountIDAndLastModifyTimeInDB, row=" + row);
	}

	/**
	 * Returns the DAO's result for removing the row with this id.
	 */
	public boolean deleteSnapInDB(long fileId) {
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, deleteSnapInDB, started, fileId = "
		+ fileId);

		boolean result = fileInfoDao.removeById(fileId);

		return result;
	}

	public FileInfo findSnapFileInfoByFileId(long fileId) {
		FileInfo fileInfo = null;
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, findSnapFileInfoByFileId, starts, fileId=" + fileId);
		fileInfo = fileInfoDao
				.findById(fileId);
		Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, findSnapFileInfoByFileId, found fileInfo = " + fileInfo);
		return fileInfo;
	}

	/**
	 * Builds one row item per SNAP file of the current account, in the DAO's order, with the same
	 * path and status rules as getSnapBatchListByName.
	 */
	public ArrayList getSnapBatchList() {
		PhotoRowItem2 snapRowItem = null;
		ArrayList<PhotoRowItem2> snapRowList = null;
		ArrayList<FileInfo> snapFileList = null;

		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, getSnapBatchList, started");

		snapRowList = new ArrayList();
		String accountID = getUserId();
		Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, getSnapBatchList, find user ID = " + accountID);
		snapFileList = fileInfoDao.findByAccountIdAndFunction(accountID, "SNAP");
		Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, getSnapBatchList, snap group size = "
				+ snapFileList.size());

		for (FileInfo fileInfo : snapFileList) {
			Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, getSnapBatchList, fileInfo = "
					+ fileInfo);

			// build image path and load image
			String root = "";
			String filePath = "";
			int status = 0;
			String user_id = "0";

			user_id = fileInfo.getUserId();

			if(user_id != null && !user_id.equals("0")){
				root = StorageUtil.buildTypePath(333);
			} else {
				root = StorageUtil.buildDefaultPath(333);
			}

			filePath = root + fileInfo.getFileName();

			String strDate = DateUtil.formatDate(fileInfo.getLastModifyTime());



			status = fileInfo.getStatus();

			snapRowItem = new PhotoRowItem2(fileInfo.getFileId(), BitmapUtil.loadFilteredThumbnail(filePath,context),
					fileInfo.getFileName(), strDate, status, user_id);

			snapRowList.add(snapRowItem);
		}

		return snapRowList;
	}

	/**
	 * Exact-name check among the current account's SNAP rows.
	 */
	public boolean checkSnapFileExistenceInDB(String fileName) {
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, checkFileExistenceInDB, started, fileName = " + fileName);
		String accountID = getUserId();
		FileInfo fileInfo = fileInfoDao.findByAccountIdAndFunctionAndName(accountID,
				"SNAP", fileName);

		return fileInfo != null;
	}


	/**
	 * Inserts a counter before the extension until the name is free both on disk and in the
	 * database. If "scan.jpg" and "scan(1).jpg" are taken, the result is "scan(2).jpg". The name
	 * is split with StorageUtil's helpers, and the dot is always added back.
	 */
	public String renameFileIfExistence(String fileName){
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, renameFileIfExistence, starts, fileName=" + fileName);
		if (checkFileExistence(fileName)){
			String fileExtension = StorageUtil.getFileExtension(fileName);
			String fileLabel = StorageUtil.getFileNameWithoutExtension(fileName);
			String newfileName;
			int i = 1;
			do{
				newfileName = fileLabel + "(" + i + ")" + "." + fileExtension;
				Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, renameFileIfExistence, newfileName=" + newfileName);
				i++;
			} while (checkFileExistence(newfileName));

			return newfileName;
		}
		return fileName;
	}

	/**
	 * A name counts as taken if the file exists under the type path for code 333 or the current
	 * account already has a SNAP row with that name. The database is queried only when the file is
	 * absent.
	 */
	public boolean checkFileExistence(String fileName) {
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, checkFileExistence, starts, fileName=" + fileName);
		String filePath = StorageUtil.buildTypePath(333)
				+ fileName;
		Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, checkFileExistence, filePath=" + filePath);
		boolean existFlag = StorageUtil.fileExists(filePath);

		if (!existFlag){
			existFlag = checkSnapFileExistenceInDB(fileName);
		}

		return existFlag;
	}

	/**
	 * Same lookup as findSnapFileInfoByUserAndName, but the account comes from getUserId.
	 */
	public FileInfo findSnapFileInfoByName(String fileName) {
		Logger.logWarningWithTag("BizProductivityTools", "SnapRowItemListService, findSnapFileInfoByName, starts, fileName=" + fileName);
		String accountID = getUserId();
		FileInfo fileInfo = fileInfoDao.findByAccountIdAndFunctionAndName(accountID,
				"SNAP", fileName);
		Logger.logDebugWithTag("BizProductivityTools", "SnapRowItemListService, findSnapFileInfoByName, found fileInfo = " + fileInfo);
		return fileInfo;
	}


}
