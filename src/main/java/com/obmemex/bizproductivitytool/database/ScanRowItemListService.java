/*
 * Serves the scan-group list screens and edits by combining two DAOs. Scan groups are looked up
 * with the current account key from getUserId, and their file rows are counted, updated or removed
 * by group id. The list builders turn each group into a PhotoRowItem2 with a thumbnail taken from
 * the group's page order or its first SCANCROP file, plus a formatted date, a status and a page
 * count. The name helpers check and de-duplicate group names within the account, and deletion
 * removes a group's files before the group itself.
 */
package com.obmemex.bizproductivitytool.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.obmemex.bizproductivitytool.util.TextFileReader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Business logic for accessing data in Data manager layer
 */
public class ScanRowItemListService {

	/**
	 * Context is kept for the preference reads in getUserId and for thumbnail loading; both DAOs
	 * below are built from it once, in the constructor, and reused by every call.
	 */
	protected Context context;
	protected FileInfoDao fileInfoDao;
	protected ScanGroupInfoDao scanGroupDao;

	public ScanRowItemListService(Context context) {
		this.context = context;

		fileInfoDao = new FileInfoDao(context);
		scanGroupDao = new ScanGroupInfoDao(context);
	}

	/**
	 * Passes the current account key along with the group id and returns the DAO's count of
	 * changed file rows.
	 */
	public int updateStatusByScanGroupId(long scanGroupId, int status) {
		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, updateStatusInDBByScanGroupId, starts, scanGroupId=" + scanGroupId);
		int row = 0;

		String accountID = getUserId();
		row = fileInfoDao.updateStatusByScanGroupId(scanGroupId,
				accountID, status);

		return row;
	}

	/**
	 * Same as updateStatusByScanGroupId, but the same DAO call also writes the given modify time.
	 */
	public int updateStatusAndModifyTimeByScanGroupId(long scanGroupId, int status, Date modifyTime) {
		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, updateStatusInDBByScanGroupId, starts, scanGroupId=" + scanGroupId);
		int row = 0;

		String accountID = getUserId();
		row = fileInfoDao.updateStatusAndLastModifyTimeByScanGroupId(scanGroupId,
				accountID, status, modifyTime);

		return row;
	}

	/**
	 * Resolves the name to a group of the current account first. It returns -1 when no such group
	 * exists, so callers can tell a missing group from an update that matched 0 rows.
	 */
	public int updateStatusByScanGroupName(String scanGroupName, int status) {
		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, updateStatusInDBByScanGroupName, starts, name=" + scanGroupName);
		int row = -1;

		String accountID = getUserId();
		ScanGroupInfo scanGroupInfo = scanGroupDao.findByAccUserIdAndName(accountID,
				scanGroupName);

		if (scanGroupInfo != null) {
			row = fileInfoDao.updateStatusByScanGroupId(scanGroupInfo.getScanGroupId(),
					accountID, status);
		}

		return row;
	}

	/**
	 * Yields the account key used by every lookup here: "0" when the preferences file has no
	 * "account" entry, otherwise the id from CloudUtil. It is re-read on each call, so a sign-in
	 * or sign-out between calls changes which rows later calls see.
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
	 * Reads the text file at path pageOrder and takes its last ';'-separated segment. Each
	 * comma-separated page name in that segment is mapped to the id of the group's SCANCROP file
	 * of that name. For content "a.jpg;c.jpg, d.jpg", with c.jpg as id 5 and d.jpg as id 8, the
	 * result is "5,8". An empty string comes back when the file yields null or nothing matches.
	 */
	public String getCroppedFileIds(long scanGroupId, String pageOrder){
		String result = TextFileReader.readFile(pageOrder);
		String croppedFileIds = "";
		if (result != null){
			String[] rowStrs = result.split(";");
			String rowTarget = null;

			// Content made only of separators, such as ";;", splits into an empty array, so this
			// guard leaves rowTarget null.
			if(rowStrs.length>0){
				rowTarget = rowStrs[rowStrs.length-1];
			}

			String[] croppedPages = null;
			if (rowTarget != null){
				croppedPages = rowTarget.split(",");
			}

			ArrayList croppedFileList = fileInfoDao.findByScanGroupIdAndFunction((long)scanGroupId, "SCANCROP");
			Logger.logDebug("  croppedFileList size =  " + croppedFileList.size());
			if (croppedPages != null && croppedPages.length>0 && croppedFileList != null && croppedFileList.size()>0){
				for (int i = 0; i<croppedPages.length; i++){
					String croppedNames = croppedPages[i].trim();
					// Blank names from stray commas or spaces are skipped. Ids follow the page
					// order, and every file whose trimmed name matches adds its id, so duplicate
					// names give repeated ids.
					if (!croppedNames.equals("")){
						for (FileInfo fInfo : (ArrayList<FileInfo>)croppedFileList){
							String fInfoName = fInfo.getFileName();
							if (fInfoName!= null && croppedNames.equals(fInfoName.trim())){
								// The first id is written bare and later ids get a comma prefix,
								// so the list has no leading separator.
								if (croppedFileIds.equals("")){
									croppedFileIds=String.valueOf(fInfo.getFileId());
								}
								else{
									croppedFileIds=croppedFileIds+","+String.valueOf(fInfo.getFileId());
								}
							}
						}
					}
				}
			}
		}

		return croppedFileIds;
	}

	/**
	 * Returns the DAO's ScanGroupInfo list for the current account and the given status, ordered
	 * by modify date, without building row items.
	 */
	public ArrayList getScanBatchListOrderByModifyDate(int scanGroupStatus) {
		ArrayList scanGroupList = null;

		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchListOrderByModifyDate, started");

		String accountID = getUserId();
		Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchListOrderByModifyDate, find user ID = " + accountID);
		scanGroupList = scanGroupDao.findByAccUserIdAndStatusOrderByModifyDate(accountID,
				scanGroupStatus);
		Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchListOrderByModifyDate, scan group size = "
				+ scanGroupList.size());

		return scanGroupList;
	}

	/**
	 * Builds row items the same way as getScanBatchList, but only for groups whose name matches
	 * the given text through the DAO's LIKE query. An input of "a_b" is sent as a\_b, so the
	 * underscore stands only for itself.
	 */
	public ArrayList getScanBatchListByName(String scanGroupName) {
		PhotoRowItem2 scanRowItem = null;
		ArrayList scanRowList = null;
		ArrayList<ScanGroupInfo> scanGroupList = null;

		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, started");

		scanRowList = new ArrayList();
		// escape underscores for the LIKE query
		String namePattern = scanGroupName.replaceAll("_", "\\\\_");

		String accountID = getUserId();
		Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, find user ID = " + accountID);
		scanGroupList = scanGroupDao.findByAccUserIdLikeGroupName(accountID, namePattern);
		Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, scan group size = "
				+ scanGroupList.size());

		for (ScanGroupInfo scanGroupInfo : scanGroupList) {
			Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, scanGroupInfo = "
					+ scanGroupInfo);

			int totalImg = 0;
			// build image path and load image
			String root = "";
			String thumbnailPath = "";
			int status = 0;
			String user_id = "0";

			String thumbnailName = "";

			// The date string is formatted from the group's own last modify time, not from the
			// file used for the thumbnail.
			String strDate = DateUtil.formatDate(scanGroupInfo.getLastModifyTime());

			String pageOrder = scanGroupInfo.getPageOrder();

			FileInfo fileInfo = null;

			try {
				// get first load file
				if (pageOrder == null || pageOrder.equals("")) {

					// With no page order, the thumbnail falls back to the first SCANCROP file the
					// DAO returns for the group.
					ArrayList croppedFileList = fileInfoDao
							.findByScanGroupIdAndFunction((long) scanGroupInfo.getScanGroupId(),
									"SCANCROP");
					if (croppedFileList != null && croppedFileList.size() > 0) {
						 fileInfo = (FileInfo)croppedFileList.get(0);
					}

				} else {
					// Only the first id in the comma-separated order is used, so "42,17,9" loads
					// file 42. A non-numeric entry throws NumberFormatException, which the catch
					// below logs; the row then keeps an empty thumbnail path and status 0.
					String[] orderArray = pageOrder.split(",");
					long fileId = Long.parseLong(orderArray[0]);
					fileInfo = fileInfoDao.findById(fileId);
				}

				if(fileInfo!=null) {
					Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, fileInfo = "
							+ fileInfo);

					status = fileInfo.getStatus();
					user_id =fileInfo.getUserId();

					// A file with a real user id is looked up under the type path for code 111. A
					// file whose user id is null or "0" is looked up under the default path.
					if(user_id != null && !user_id.equals("0")){
						root = StorageUtil.buildTypePath(111);
					} else {
						root = StorageUtil.buildDefaultPath(111);
					}

					// The full path is root + group name + CROP_FOLDER + file name.
					thumbnailName = scanGroupInfo.getScanGroupName() + AppConstants.CROP_FOLDER + fileInfo.getFileName();

					thumbnailPath = root + thumbnailName;

				}else{
					Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, fail to read file");
				}
			} catch (Exception e) {

				Logger.logInfoWithTag("BizProductivityTools",
						"ScanRowItemListService, getScanBatchList, fail to read order, scanGroupInfo=" + scanGroupInfo);
			}

			// The page count is taken for every group, even when no thumbnail file was found.
			totalImg = fileInfoDao
					.countByScanGroupId((long)scanGroupInfo
							.getScanGroupId());

			// A group is never dropped from the list; failures only leave the thumbnail path
			// empty, and the user id stays "0" when no file row was found.
			scanRowItem = new PhotoRowItem2(scanGroupInfo.getScanGroupId(), BitmapUtil.loadFilteredThumbnail(thumbnailPath,context),
					scanGroupInfo.getScanGroupName(), strDate, status, totalImg, user_id);

			scanRowList.add(scanRowItem);
		}

		return scanRowList;
	}

	/**
	 * File rows go first, and the group row is removed only when the DAO reports that the file
	 * removal succeeded. The method returns true whatever the outcome.
	 */
	public boolean deleteScanInDB(long scanGroupId) {
		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, deleteScanInDB, started, groupId = "
		+ scanGroupId);

		boolean resultB = fileInfoDao.removeByScanGroupId((long)scanGroupId);
		if (resultB) {
			scanGroupDao.removeById((long)scanGroupId);
		}


		return true;
	}

	/**
	 * Appends _1, _2 and so on to rootName until the current account has no group of that name. If
	 * "Report" and "Report_1" exist, the result is "Report_2". Each try is a separate DAO query,
	 * and a free name is returned unchanged.
	 */
	public String renameFileIfExistence(String rootName){
		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, renameFileIfExistence, starts, fileName=" + rootName);
		String fileName = rootName;
		String newfileName = null;
		int i = 1;

		if (checkFileExistenceInDB(fileName)){
			do{
				newfileName = rootName + "_" + i;
				Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, renameFileIfExistence, newfileName=" + newfileName);
				i++;
			} while (checkFileExistenceInDB(newfileName));
			fileName = newfileName;
		}

		return fileName;
	}


	/**
	 * Builds one PhotoRowItem2 per group of the current account, in the DAO's order. Thumbnail,
	 * status and page count are derived as in getScanBatchListByName.
	 */
	public ArrayList getScanBatchList() {
		PhotoRowItem2 scanRowItem = null;
		ArrayList scanRowList = null;
		ArrayList<ScanGroupInfo> scanGroupList = null;

		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, started");

		scanRowList = new ArrayList();
		String accountID = getUserId();
		Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, find user ID = " + accountID);
		scanGroupList = scanGroupDao.findByAccountId(accountID);
		Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, scan group size = "
				+ scanGroupList.size());

		for (ScanGroupInfo scanGroupInfo : scanGroupList) {
			Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, scanGroupInfo = "
					+ scanGroupInfo);

			int totalImg = 0;
			// build image path and load image
			String root = "";
			String imgName = "";
			String filePath = "";
			int status = 0;
			String user_id = "0";

			String strDate = DateUtil.formatDate(scanGroupInfo.getLastModifyTime());

			String pageOrder = scanGroupInfo.getPageOrder();

			FileInfo fileInfo = null;

			try {
				// get first load file
				if (pageOrder == null || pageOrder.equals("")) {

					ArrayList croppedFileList = fileInfoDao
							.findByScanGroupIdAndFunction((long) scanGroupInfo.getScanGroupId(),
									"SCANCROP");
					if (croppedFileList != null && croppedFileList.size() > 0) {
						 fileInfo = (FileInfo)croppedFileList.get(0);
					}

				} else {
					String[] orderArray = pageOrder.split(",");
					long fileId = Long.parseLong(orderArray[0]);
					fileInfo = fileInfoDao.findById(fileId);
				}

				if(fileInfo!=null) {
					Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, fileInfo = "
							+ fileInfo);

					status = fileInfo.getStatus();
					user_id =fileInfo.getUserId();

					if(user_id != null && !user_id.equals("0")){
						root = StorageUtil.buildTypePath(111);
					} else {
						root = StorageUtil.buildDefaultPath(111);
					}

					imgName = scanGroupInfo.getScanGroupName() + AppConstants.CROP_FOLDER + fileInfo.getFileName();

					filePath = root + imgName;

				}else{
					Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, getScanBatchList, fail to read file");
				}
			} catch (Exception e) {

				Logger.logInfoWithTag("BizProductivityTools",
						"ScanRowItemListService, getScanBatchList, fail to read order, scanGroupInfo=" + scanGroupInfo);
			}

			totalImg = fileInfoDao
					.countByScanGroupId((long)scanGroupInfo
							.getScanGroupId());

			scanRowItem = new PhotoRowItem2((long)scanGroupInfo.getScanGroupId(), BitmapUtil.loadFilteredThumbnail(filePath,context),
					scanGroupInfo.getScanGroupName(), strDate, status, totalImg, user_id);

			scanRowList.add(scanRowItem);
		}

		return scanRowList;
	}


	/**
	 * True when the current account already has a group with exactly this name;
	 * renameFileIfExistence loops on this check.
	 */
	public boolean checkFileExistenceInDB(String fileName) {
		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, checkFileExistenceInDB, started, fileName = " + fileName);
		String accountID = getUserId();
		ScanGroupInfo scanGroupInfo = scanGroupDao.findByAccUserIdAndName(accountID,
				fileName);

		return scanGroupInfo != null;
	}

	/**
	 * Looks the group up under the current account key; a null result means no group, which is
	 * what checkFileExistenceInDB relies on.
	 */
	public ScanGroupInfo findScanGroupInfoByName(String fileName) {
		Logger.logWarningWithTag("BizProductivityTools", "ScanRowItemListService, findScanGroupInfoByName, starts, fileName=" + fileName);
		String accountID = getUserId();
		ScanGroupInfo scanGroupInfo = scanGroupDao.findByAccUserIdAndName(accountID,
				fileName);
		Logger.logDebugWithTag("BizProductivityTools", "ScanRowItemListService, findScanGroupInfoByName, found groupInfo = " + scanGroupInfo);
		return scanGroupInfo;
	}


}
