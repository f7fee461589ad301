/*
 * Wraps the account DAO with the app's account operations: saving, lookup, listing, default
 * selection, password changes and deletion. The constructor builds the DAO from the given context,
 * and each method then delegates to it, usually after a log line. The list methods turn each
 * stored AccountInfo into an AccountItem. deleteAccount links an account to its stored files. It
 * removes the account's scan, PDF and snap files from storage and updates the status of their file
 * records. Then it deletes the account record and the matching user record.
 */
package com.obmemex.bizproductivitytool.database;

import android.content.Context;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.dao.AccountInfoDao;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.util.ArrayList;

public class AccountListService {
	/**
	 * Created in the constructor; every query and update in this class goes through it.
	 */
	protected AccountInfoDao database;
	protected Context context;

	/**
	 * Returns the new row id from the DAO. Returns 0 when username, password or cloud type is null
	 * or empty, and in that case nothing is written. userId and flag are passed through without
	 * checks.
	 */
	public long saveAccount(String username, String password, String cloudType, String userId, boolean flag) {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, saveAccountIntoDB, started, username="
				+ username + ",cloudType=" + cloudType);
		long accountId = 0;
		if (username != null && username.length() != 0 && password != null && password.length() != 0 && cloudType != null
				&& cloudType.length() != 0) {

			AccountInfo info = new AccountInfo(cloudType, username, password, userId, flag);
			accountId = database.addReturnId(info);
			Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, saveAccountIntoDB, accountId = "
					+ accountId);
		}

		return accountId;
	}

	public AccountInfo getAccountById(long accountId) {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, getAccountByAccountId, started");
		return database.findByAccountId(accountId);
	}

	/**
	 * Builds one AccountItem per stored account. The username is passed as both the first and
	 * fourth argument, and true as the second. An empty table gives an empty list.
	 */
	public ArrayList listAccounts() {
		Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, listAccountByType, started");
		ArrayList<AccountInfo> group = database.listAll();
		Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, getAccountByType, group size = "
				+ group.size());

		ArrayList accountList = new ArrayList();

		for (AccountInfo accountInfo : group) {
			Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, getAccountByType, accountInfo = "
					+ accountInfo);
			accountList.add(new AccountItem(accountInfo.getUsername(), true, accountInfo.getAccountId(), accountInfo
					.getUsername(), accountInfo.getCloudType(), accountInfo.isDefault(), accountInfo.getPassword(), accountInfo.getUserId()));
		}

		return accountList;
	}

	/**
	 * Same mapping as listAccounts, limited to the rows the DAO finds for the given cloud type.
	 */
	public ArrayList getAccountsByType(String cloudType) {
		Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, getAccountByType, started, type ="
				+ cloudType);
		ArrayList<AccountInfo> group = database.findByType(cloudType);
		Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, getAccountByType, group size = "
				+ group.size());

		ArrayList accountList = new ArrayList();

		for (AccountInfo accountInfo : group) {
			Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, getAccountByType, accountInfo = "
					+ accountInfo);
			accountList.add(new AccountItem(accountInfo.getUsername(), true, accountInfo.getAccountId(), accountInfo
					.getUsername(), accountInfo.getCloudType(), accountInfo.isDefault(), accountInfo.getPassword(), accountInfo.getUserId()));
		}

		return accountList;
	}
	
	/**
	 * Same as getAccountsByType, except that a CLOUD_TYPE_BBI request with no stored accounts gets
	 * a single placeholder item instead of an empty list.
	 */
	public ArrayList getAccountsByTypeOrPlaceholder(String cloudType, Context context) {
		Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, getAccountByType, started, type ="
				+ cloudType);
		ArrayList<AccountInfo> group = database.findByType(cloudType);
		Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, getAccountByType, group size = "
				+ group.size());

		ArrayList accountList = new ArrayList();

		for (AccountInfo accountInfo : group) {
			Logger.logDebugWithTag("BizProductivityTools", "AccountItemListService, getAccountByType, accountInfo = "
					+ accountInfo);
			accountList.add(new AccountItem(accountInfo.getUsername(), true, accountInfo.getAccountId(), accountInfo
					.getUsername(), accountInfo.getCloudType(), accountInfo.isDefault(), accountInfo.getPassword(), accountInfo.getUserId()));
		}
		
		// The type match ignores case. The placeholder has account id -1, the no-account resource
		// string as both text fields, default false, and null password and user id, so its id
		// tells it apart from stored rows.
		if(cloudType.equalsIgnoreCase(AppConstants.CLOUD_TYPE_BBI) && accountList.size() < 1) {
			accountList.add(new AccountItem(context.getString(R.string.hkt_cloud_none_account_msg), true, -1, 
					context.getString(R.string.hkt_cloud_none_account_msg), AppConstants.CLOUD_TYPE_BBI, false, null, null));
		}

		return accountList;
	}

	public boolean changeAccountPassword(long accountId, String newPassword) {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, changeAccountPassword, started, accountId="
				+ accountId);

		// The DAO reports how many rows were updated. Any non-zero count is success, so an unknown
		// account id returns false.
		int rsNum = database.updatePassword(accountId, newPassword); 
		return rsNum == 0 ? false : true;
	}

	public boolean updateDefaultPassword(String newPassword) {
		AccountInfo account = getDefaultAccount();
		// Short-circuits: with no default account, nothing is updated and the result is false.
		return account != null && changeAccountPassword(account.getAccountId(), newPassword);
	}

	public boolean isUsernameExisting(String username, String cloudType) {
		Logger.logWarningWithTag("BizProductivityTools",
				"AccountItemListService, checkUsernameExistenceInDB, started, username=" + username + ",cloudType="
						+ cloudType);

		// Existence depends only on whether the DAO returns a row for this username and cloud type
		// pair.
		AccountInfo acc = database.findByUsername(username, cloudType);
		boolean res = false;
		if (acc != null) {
			res = true;
		}
		return res;
	}

	public AccountInfo getDefaultAccount() {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, getDefaultAccount, started");

		return database.findDefault();
	}

	public AccountInfo getAccountByPassword(String password) {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, getAccountByPassowrd, started");

		return database.findByPassword(password);
	}

	public boolean deleteAccountRecord(long accountId) {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, deleteAccInDB, started, accountId = "
				+ accountId);

		return database.removeById(accountId);

	}

	public AccountInfo getAccountByUserId(String userId) {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, getAccountByUserID, started");
		return database.findByUserId(userId);
	}

	public void disableDefaultAccount() {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, changeDefaultAccountOff, started");

		database.changeDefaultAccountOff();
	}

	/**
	 * Switches the current default off first, then switches the given account on, so the off step
	 * can't undo the new choice.
	 */
	public void setDefaultAccount(long accountId) {
		Logger.logWarningWithTag("BizProductivityTools", "AccountItemListService, changeDefaultAccount, started, accountId = " + accountId);
		disableDefaultAccount();
		database.changeDefaultAccountOn(accountId);
	}

	public AccountListService(Context context) {
		this.context = context;
		database = new AccountInfoDao(context);
	}

	/**
	 * Blanks the password of all accounts through updateAllPassword and returns true in every
	 * case.
	 */
	public boolean clearDefaultAccount() {
		database.updateAllPassword("");

		return true;
	}
	
	/**
	 * File cleanup runs only when the account exists and has both a user id and a username. The
	 * user id drives the DAO queries and the username builds the storage paths. The account record
	 * is deleted in every case, the user record whenever the account was found, and the result is
	 * always true.
	 */
	public boolean deleteAccount(long accountId) { // delete value in db and fileSystem

		AccountInfo account = getAccountById(accountId);
		
		if(account != null && account.getUserId() != null && account.getUsername() != null) {

			Logger.logDebug(" delete account files start userId ["+account.getUserId()+"]");
			/*
			 *  delete scan group files 
			 */		
			StorageUtil.setAppContext(context);
			FileInfoDao fileDao = new FileInfoDao(context);
			
			// Each scan group's folder is this root with the group name appended, so a group named
			// G1 maps to scanRootPath + "G1".
			String scanRootPath = StorageUtil.buildNamedPath(account.getUsername(), account.getCloudType(), 111);
			
			ScanGroupInfoDao groupDao = new ScanGroupInfoDao(context);
			
			// Only groups in status 2 for this user id are handled. After each group's folder is
			// deleted, its file records are set to status 1.
			ArrayList<ScanGroupInfo> doneGroups = groupDao.findByAccUserIdAndStatus(account.getUserId(), 2);
			Logger.logDebug("scan group size ["+doneGroups.size()+"]");
			
			if(doneGroups != null && doneGroups.size() > 0) {
				
				for(ScanGroupInfo groupInfo : doneGroups){

					String scanGroupName = groupInfo.getScanGroupName();				
					String scanDeletePath = scanRootPath + scanGroupName;
					Logger.logDebug("scan delete Path ["+scanDeletePath+"]");
					StorageUtil.deletePath(scanDeletePath);
					
					fileDao.updateStatusByScanGroupId(groupInfo.getScanGroupId(),account.getUserId(), 1);
					
				}
				
			}
			
			// The scan thumbnail folder is deleted even when no groups matched.
			String tSFolderPath = scanRootPath + AppConstants.PATH_SUFFIX;
			
			StorageUtil.deletePath(tSFolderPath); //thumbnail folder
			
			
			
			/*
			 * delete pdf files
			 */
			String pdfRootPath = StorageUtil.buildNamedPath(account.getUsername(), account.getCloudType(), 222);
			
			// PDF records in status 2 for this user. For each one, the PDF and its thumbnail are
			// deleted, then the record is set to status 1.
			ArrayList<FileInfo> pdfFiles = fileDao.findByAccountIdAndFunctionAndStatus(account.getUserId(), "PDF", 2);
			Logger.logDebug(" pdf files size [" + pdfFiles.size() + "]");
			
			if(pdfFiles != null && pdfFiles.size() > 0){
				for(FileInfo fileInfo : pdfFiles){

					String fileName = fileInfo.getFileName();				
					String pdfFileDeletePath = pdfRootPath + fileName;
					Logger.logDebug(" pdf delete Path ["+pdfFileDeletePath+"]");		
					StorageUtil.deletePath(pdfFileDeletePath);
					
					// The thumbnail path swaps the extension, so report.pdf gives report.jpg in
					// the same root.
					String jpgFileDeletePath = pdfRootPath + fileName.replace(".pdf", ".jpg"); //thumbnail file
					StorageUtil.deletePath(jpgFileDeletePath);

					fileDao.updateStatus(fileInfo.getFileId(), 1);
					
				}
			}
			
			String tPFolderPath = pdfRootPath + AppConstants.PATH_SUFFIX;
			
			StorageUtil.deletePath(tPFolderPath); //thumbnail folder
			
			/*
			 * delete snap files 
			 */	
			
			String snapRootPath = StorageUtil.buildNamedPath(account.getUsername(), account.getCloudType(), 333);
			
			// Unlike PDFs, no separate .jpg is deleted for snap files. Each file is removed and
			// its record is set to status 1.
			ArrayList<FileInfo> snapFiles = fileDao.findByAccountIdAndFunctionAndStatus(account.getUserId(), "SNAP", 2);
			Logger.logDebug(" snap files size [" + snapFiles.size() + "]");
			
			if(snapFiles != null && snapFiles.size() > 0){
			
				for(FileInfo fileInfo : snapFiles){

					String fileName = fileInfo.getFileName();				
					String snapFileDeletePath = snapRootPath + fileName; 
					Logger.logDebug(" snap delete Path ["+snapFileDeletePath+"]");			
					StorageUtil.deletePath(snapFileDeletePath);			
					fileDao.updateStatus(fileInfo.getFileId(), 1);
					
				}
				
			}
			
		} else {

			Logger.logDebug(" not delete account file");
		}

		/*
		 *  delete account record
		 */
		deleteAccountRecord(accountId);
		
		/*
		 *  delete user record
		 */
		if (account != null) {
			// The user record is removed by the account's user id, which may be null when file
			// cleanup was skipped.
			UserItemListService userService = new UserItemListService(context);
			userService.deleteUserByUserId(account.getUserId());
		}
			
		return true;

	}
	
	/**
	 * Passes the account id as a string to the file DAO. Returns true only when at least one file
	 * record comes back.
	 */
	public boolean hasFilesFor( String accountId ) {
		FileInfoDao fileDao = new FileInfoDao(context);
		ArrayList<FileInfo> files = fileDao.findByAccountId( accountId );
		
		return ( files != null &&  files.size() > 0 ) ;
	}

}
