/*
 * Registers scanned documents, PDFs and snapshots in the local database, taking them from both
 * local storage and the user's cloud folder, and keeps track of the current cloud account in
 * shared preferences. syncCloudScan and syncCloudScanForUser build a cloud root from the cloud
 * type and device identifier, then run the scan-folder, PDF and photo passes in that order. Each
 * pass first records local files under status 0, then lists the matching cloud folder through
 * DropboxService or CloudService2 and records entries the database lacks under status 1. Rows are
 * keyed by an id string, and each pass looks the name up under that id before inserting. The
 * account helpers read and write currentAccID and currentUserID in the "CLOUDACCOUNT" preferences
 * and the "account" key of the cloud storage preferences, and the setup methods start a
 * CloudLoginTask or, when no stored account name exists, clear the account and broadcast login
 * status 0.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.cloud.storage.model.CloudEntry;
import com.cloud.storage.util.CloudEntryFilter;
import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.dropbox.service.DropboxService;
import com.alrarex.dropbox.service.DropboxSession;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * The class has no fields, so its static helpers share state only through shared preferences, the
 * database services, StorageUtil's app context and the static settings in AppConstants.
 */
public class CloudUtil {
	/**
	 * Stores the id under "currentAccID", which getCurrentAccountId reads back. With a null
	 * context nothing is written. The method returns 0 in both cases, so the return value carries
	 * no result.
	 */
	public static long setCurrentAccountId(Context context, long account_id) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("CLOUDACCOUNT", Context.MODE_PRIVATE);
			// commit() writes synchronously, so a read made right after this call sees the new id.
			pref.edit().putLong("currentAccID", account_id).commit();
		}
		return 0;
	}

	/**
	 * Creates the group row with an empty page order and returns the id from addReturnId. The
	 * local pass later fills in the page order through updatePageOrder, while groups created from
	 * the cloud keep the empty order.
	 */
	private static long insertScanGroup(ScanGroupInfoDao groupDao, final int group_size,String name, Date date) {
    	ScanGroupInfo group = new ScanGroupInfo();
    	group.setGroupSize(group_size);
    	group.setPageOrder("");
    	group.setLastModifyTime(date);
    	group.setScanGroupName(name);
    	// save the ScanGroupInfo in DB
    	long groupId = groupDao.addReturnId(group);
		return groupId;
	}

	/**
	 * Returns the default account's cloud type, not a name. It does so only when a default account
	 * exists and the cloud storage preferences hold an "account" value; otherwise it returns null.
	 */
	public static String getAccountName(Context context) {
		
		AccountListService accountListService = new AccountListService(context);
		String cloudType = null;
		AccountInfo account = accountListService.getDefaultAccount();
		SharedPreferences ss = context.getSharedPreferences("com.alrarex.cloudstorage", 0);
		String account_name = ss.getString("account", null);
		
		if(account != null && account_name != null) {
			
			cloudType = account.getCloudType();
		}
		return cloudType;
	}

	/**
	 * Branches on whether the cloud storage preferences hold an "account" name. If they do, the
	 * account is saved, AppConstants is pointed at it, and a CloudLoginTask is started. If not,
	 * every stored account value is reset and listeners are told that login status is 0. The user
	 * name goes to PreferenceStore, while the account name and password go to the login task.
	 */
	public static void setupDefaultAccount(Context context, long account_id, String account_name, String user_name, String password, String cloudType) {
		Logger.logWarningWithTag("BizProductivityTools", "AccountManagerFragment, setupDefaultAccount, starts, ");
		Logger.logDebugWithTag("BizProductivityTools", "*** accountId [ " + account_id + "] username [ " + account_name + " ] password + ***] cloudType [" + cloudType + " ]");
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.alrarex.cloudstorage", 0);			
		String accName = sharedPreferences.getString("account", null);
		if (accName != null) {
			// The user_name saved here is the value that PreferenceStore keeps for this account
			// id.
			PreferenceStore.saveCloudAccount(context, account_id, user_name);
			AppConstants.setCurrentAccount(account_name, cloudType);
			AppConstants.setCurrentCloudType(cloudType);
			new CloudLoginTask(context, account_id, account_name, password, cloudType).start();
		} else {
			// The reset runs in this order: AppConstants, PreferenceStore, currentUserID, then
			// currentAccID. Afterwards getCurrentUserId returns "0" and getCurrentAccountId
			// returns 0.
			AppConstants.setCurrentAccount("", "");
			PreferenceStore.saveCloudAccount(context, 0, null);
			CloudUtil.setCurrentUserId(context, null);
			setCurrentAccountId(context, 0);
			
			SharedPreferences ss = context.getSharedPreferences("com.alrarex.cloudstorage", 0);
			// Putting null into a SharedPreferences editor removes the key, so later
			// getString("account", null) calls return null and the reset branch is taken again.
			ss.edit().putString("account", null).commit();
			
			// The broadcast goes through LocalBroadcastManager, so only receivers registered in
			// this process see the status update.
			Intent intent = new Intent(CloudLoginTask.ACTION_ACCOUNT_LOGIN_STATUS_UPDATED);
			intent.putExtra(AppConstants.EXTRA_LOGIN_STATUS, 0);
			
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
		}		
	}

	/**
	 * Each page becomes two FileInfo rows with the same file name, status and date, one typed
	 * "SCANCROP" and one typed "SCANRAW", both linked to the group. A group of three pages
	 * therefore yields six rows.
	 */
	private static void insertScanItems(FileInfoDao fInfoDao, String accountId, long scanGroupId, String file_name, int status, Date date) {
		// insert Crop file
    	FileInfo croppedFileInfo = new FileInfo(accountId, "SCANCROP", file_name, status, date);
		croppedFileInfo.setScanGroupId(scanGroupId);
		fInfoDao.addFileInfo(croppedFileInfo);    	
    	// insert Raw file
    	FileInfo rawFileInfo = new FileInfo(accountId, "SCANRAW", file_name, status, date);
    	rawFileInfo.setScanGroupId(scanGroupId);
    	fInfoDao.addFileInfo(rawFileInfo);    	
	}

	/**
	 * The sync is skipped only when force and spinner are both false and isUserRegistered finds
	 * files for the default account. For example, force=false with spinner=true still syncs, and
	 * so does force=false with spinner=false on a device with no files recorded.
	 */
	public static void syncCloudScan(String cloudType, Context ctx, boolean force, boolean spinner) {
		if(!force && !spinner && isUserRegistered(ctx))
		{
			Logger.logDebugWithTag("BizProductivityTools", "no need initCloud");
			return;
		}
		
		Logger.logWarningWithTag("BizProductivityTools", "initCloud start cloudType" + cloudType);
		String deviceName = DeviceInfo.getDeviceIdentifier(ctx);	
		

		String cloudPath = "";
		// Dropbox uses "/MobileOffice", while BBI and SPACE share "/SPACE/CLOUD/MobileOffice". Any
		// other type leaves the prefix empty. For device "abc" on Dropbox the root becomes
		// "/MobileOffice/abc"; for an unknown type it becomes "/abc".
		if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
			cloudPath = "/MobileOffice";
		}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
			cloudPath = "/SPACE/CLOUD/MobileOffice";
		}else if (AppConstants.CLOUD_TYPE_SPACE.equals(cloudType)){
			cloudPath = "/SPACE/CLOUD/MobileOffice";
		}
		
		cloudPath = cloudPath + "/" + deviceName;
		Logger.logDebugWithTag("BizProductivityTools", " cloudPath = " + cloudPath);
		
		// Each pass wraps its work in its own try/catch, so an exception inside one pass's try
		// block does not stop the next pass from running.
		scanCloudFolders(cloudPath, cloudType, ctx, force);
		scanPdfFiles(cloudPath, cloudType, ctx, force);
		scanPhotoFiles(cloudPath, cloudType, ctx, force);
	}
	
	/**
	 * Works in two phases. First, local scan folders that pass the page checks are turned into
	 * groups, and their page order is read from group.inf. Second, cloud scan folders that are
	 * still missing from the database are added as groups with status-1 rows.
	 */
	public static void scanCloudFolders(String cloudPath, String cloudType, Context ctx, boolean force) {
			
		CloudService2 cloudService = new CloudService2();
		DropboxService dropboxService = DropboxService.getInstance();
		
		String cloudTempPath = cloudPath + AppConstants.SCAN_FOLDER;

    	ScanGroupInfoDao groupDao = new ScanGroupInfoDao(ctx);
    	FileInfoDao fInfoDao = new FileInfoDao(ctx);
    	ScanRowItemListService scanRowItemListService = new ScanRowItemListService(ctx);
    	// With force set, rows are keyed by the stored currentUserID. Without it, they are keyed
    	// by the default account's user id from getAccountId, which is "0" when no account
    	// qualifies.
    	String accountIdBig = force ? getCurrentUserId(ctx) : getAccountId(ctx);
		
		// Falls back to "default" when no account name is stored. This value only affects the
		// forced local path.
		String uName = ctx.getSharedPreferences("com.alrarex.cloudstorage", 0).getString("account", "default");
		try{			
			Context appContext;
			
	
			StorageUtil util = new StorageUtil();
			appContext = ctx;
			StorageUtil.setAppContext(appContext);			
				
			// The forced case builds the path for code 111 from the cloud type and user name;
			// otherwise only the code is used. Folder names are appended to this path without
			// adding a separator.
			String localPhotoPath =  force ?  StorageUtil.buildPath(cloudType,uName,111 ) : StorageUtil.buildTypePath(111 );

			List<File> photoItems = StorageUtil.listReadableFiles(localPhotoPath);

			if (photoItems != null && photoItems.size() > 0) 				
			{

				// Each subdirectory is a candidate scan group named after the folder. Plain files
				// at this level are ignored.
				for(File item : photoItems)
				{
					if (item.isDirectory())
					{
						String aa_name = item.getName();
						if(aa_name != null)
						{
							// skip if there is file named aa_name exists in DB
							String localLoadPathCrop = localPhotoPath + aa_name + AppConstants.CROP_FOLDER;
							String localLoadPathRaw = localPhotoPath + aa_name + AppConstants.RAW_FOLDER;
							List<File> cropFileInfos = StorageUtil.listReadableFiles(localLoadPathCrop);
							List<File> rawFileInfos = StorageUtil.listReadableFiles(localLoadPathRaw);
							
							cropFileInfos = FileFilterUtil.filterFilesByExtension(cropFileInfos, ".jpg");
							rawFileInfos = FileFilterUtil.filterFilesByExtension(rawFileInfos, ".jpg");
							
							// A folder qualifies only if its crop and raw subfolders both hold at
							// least one .jpg and the counts match. For example, 3 crop and 3 raw
							// images give a group of size 3, while 3 crop and 2 raw images skip
							// the folder.
							if(cropFileInfos!=null && cropFileInfos.size() > 0 &&  
									rawFileInfos != null  &&  rawFileInfos.size() > 0 && rawFileInfos.size() == cropFileInfos.size() ) 
							{
								// Skips the folder when a group with this name already exists for
								// the same id, so repeated syncs don't duplicate groups.
								if(groupDao.findByAccUserIdAndName(accountIdBig, aa_name) == null) 
								{
									Date date = new Date();
									// insert the scan Group first
									final int group_size = cropFileInfos.size();
									long groupId = insertScanGroup(groupDao, group_size, aa_name, date);
									
									// Rows are created from the crop file names only. The raw row
									// of each page reuses the crop name, so raw file names are
									// only counted, never read.
									for(File file : cropFileInfos) 
									{
										String file_name = file.getName();
										// insert into DB
			 				    		insertScanItems(fInfoDao, accountIdBig, groupId, file_name, 0, date);								
									}
									// save the group info
        							String pageOrder = scanRowItemListService.getCroppedFileIds(groupId, localPhotoPath + aa_name + "/group.inf");
	    							if(!pageOrder.equals(""))
	    							{
	    								groupDao.updatePageOrder(groupId, pageOrder);
	    							}
	    							else 
	    							{
	    								// failure, remove the group just created
    									groupDao.removeById(groupId);
    									fInfoDao.removeByScanGroupId(groupId);
	    							}
	
								}
							}
							
						}
					}
				}
				
			}
			
			// Dropbox gets the current session set before each listing. BBI lists through
			// CloudService2 with both extra arguments set to 0. For SPACE and any other type,
			// cloudItems stays null and the cloud phase does nothing.
			List<CloudEntry> cloudItems = null;
			if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
				dropboxService.setApi(DropboxSession.getSession());
				cloudItems = dropboxService.listFiles(cloudTempPath);	
			}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
				cloudItems = cloudService.listFiles(cloudTempPath, 0 , 0);				
			}
			
			if(cloudItems!=null && cloudItems.size() > 0)
			{
				// Only folder entries remain after this filter; each one is treated as a scan
				// group named after the folder.
				cloudItems = CloudEntryFilter.filterFolders(cloudItems);
			}
			Logger.logDebug(" scanItems size = " + (cloudItems == null ? 0 : cloudItems.size()));
			
			
			if(cloudItems!=null && cloudItems.size() > 0)
			{
				for(CloudEntry item : cloudItems)
				{
					String aa_name = item.name;
					if(aa_name != null)
					{
						// skip if there is file named aa_name exists in DB
						if(groupDao.findByAccUserIdAndName(accountIdBig, aa_name) == null) 
						{
							// The folder name is appended directly to the scan path, just as in
							// the local phase.
							String folderPath = cloudTempPath + aa_name;	
							List<CloudEntry> scanItms=null;
							if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
								dropboxService.setApi(DropboxSession.getSession());
								scanItms = dropboxService.listFiles(folderPath);	
							}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
								scanItms = cloudService.listFiles(folderPath, 0 , 0);				
							}
							
							// a scan folder must hold exactly three entries, one of them an .inf file;
							// otherwise the folder is skipped
							if(scanItms.size()==3)
							{
								scanItms = CloudEntryFilter.filterByExtension(scanItms, ".inf");
							}else
							{
								continue;
							}
							
							// After the ".inf" filter, exactly one entry must remain; otherwise
							// the folder is skipped.
							if(scanItms.size()!=1)
							{
								continue;
							}
						
							// check file in crop
							String scanCropPath = cloudTempPath + aa_name + AppConstants.CROP_FOLDER;	
							List<CloudEntry> scanCropItms = null;;
							if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
								dropboxService.setApi(DropboxSession.getSession());
								scanCropItms = dropboxService.listFiles(scanCropPath);	
							}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
								scanCropItms = cloudService.listFiles(scanCropPath, 0 , 0);				
							}	
							
							
							String scanRawPath = cloudTempPath + aa_name + AppConstants.RAW_FOLDER;							
							List<CloudEntry> scanRawItms=null;
							if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
								dropboxService.setApi(DropboxSession.getSession());
								scanRawItms = dropboxService.listFiles(scanRawPath);	
							}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
								scanRawItms = cloudService.listFiles(scanRawPath, 0 , 0);				
							}
							
							// Both lists are filtered to .jpg before the same equal-count rule as
							// the local phase is applied. For example, 4 crop and 4 raw images
							// give a group of 4.
							scanCropItms = CloudEntryFilter.filterByExtension(scanCropItms, ".jpg");
							scanRawItms = CloudEntryFilter.filterByExtension(scanRawItms, ".jpg");
							
							Date date = new Date();
							
							if(scanCropItms!=null && scanCropItms.size() > 0 &&  
									scanRawItms != null  &&  scanRawItms.size() > 0 && scanRawItms.size() == scanCropItms.size() ) 
							{
								// insert the scan Group first
								final int group_size = scanCropItms.size();
								// No group.inf is read on this side, so the group keeps the empty
								// page order from insertScanGroup. Its rows get status 1, where
								// local rows get status 0.
								long groupId = insertScanGroup(groupDao, group_size, aa_name, date);
								
								for(CloudEntry file : scanCropItms) 
								{
									String file_name = file.name;
									// insert into DB
		 				    		insertScanItems(fInfoDao, accountIdBig, groupId, file_name,1, date);								
								}
							}
						}
					}
				}
			}
		
		}
		catch (Exception e) 
		{ 
			// Exceptions are printed and swallowed. Any groups or rows inserted before the failure
			// stay in the database, because this phase has no rollback.
			e.printStackTrace();	
		}

	}
	
	
	/**
	 * Builds the same device root as syncCloudScan but skips the isUserRegistered check and uses
	 * the given user id and name in all three passes, so it always scans.
	 */
	public static void syncCloudScanForUser(String cloudType, String userId, String uName, Context ctx) {
		
		
		Logger.logWarningWithTag("BizProductivityTools", "initCloud start cloudType" + cloudType);
		String deviceName = DeviceInfo.getDeviceIdentifier(ctx);	
		

		String cloudPath = "";
		if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
			cloudPath = "/MobileOffice";
		}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
			cloudPath = "/SPACE/CLOUD/MobileOffice";
		}else if (AppConstants.CLOUD_TYPE_SPACE.equals(cloudType)){
			cloudPath = "/SPACE/CLOUD/MobileOffice";
		}
		
		cloudPath = cloudPath + "/" + deviceName;
		Logger.logDebugWithTag("BizProductivityTools", " cloudPath = " + cloudPath);
		
		scanCloudFoldersForUser(cloudPath, cloudType,userId, uName, ctx);
		scanPdfFilesForUser(cloudPath, cloudType, userId , uName, ctx);
		scanPhotoFilesForUser(cloudPath, cloudType,userId, uName, ctx);
	}
	
	
	/**
	 * Same two phases as scanCloudFolders, run as in the forced case, except that the row key and
	 * the local path's user name come from the parameters instead of preferences.
	 */
	public static void scanCloudFoldersForUser(String cloudPath, String cloudType,String userId, String uName,  Context ctx) {
			
		CloudService2 cloudService = new CloudService2();
		DropboxService dropboxService = DropboxService.getInstance();
		
		String cloudTempPath = cloudPath + AppConstants.SCAN_FOLDER;

    	ScanGroupInfoDao groupDao = new ScanGroupInfoDao(ctx);
    	FileInfoDao fInfoDao = new FileInfoDao(ctx);
    	ScanRowItemListService scanRowItemListService = new ScanRowItemListService(ctx);
    	String accountIdBig = userId;
		
		try{			
			Context appContext;
			
	
			StorageUtil util = new StorageUtil();
			appContext = ctx;
			StorageUtil.setAppContext(appContext);			
				
			// Always uses the per-user path for code 111, built from the given cloud type and
			// name.
			String localPhotoPath = StorageUtil.buildPath(cloudType,uName,111 );

			List<File> photoItems = StorageUtil.listReadableFiles(localPhotoPath);

			if (photoItems != null && photoItems.size() > 0) 				
			{

				for(File item : photoItems)
				{
					if (item.isDirectory())
					{
						String aa_name = item.getName();
						if(aa_name != null)
						{
							// skip if there is file named aa_name exists in DB
							String localLoadPathCrop = localPhotoPath + aa_name + AppConstants.CROP_FOLDER;
							String localLoadPathRaw = localPhotoPath + aa_name + AppConstants.RAW_FOLDER;
							List<File> cropFileInfos = StorageUtil.listReadableFiles(localLoadPathCrop);
							List<File> rawFileInfos = StorageUtil.listReadableFiles(localLoadPathRaw);
							
							cropFileInfos = FileFilterUtil.filterFilesByExtension(cropFileInfos, ".jpg");
							rawFileInfos = FileFilterUtil.filterFilesByExtension(rawFileInfos, ".jpg");
							
							if(cropFileInfos!=null && cropFileInfos.size() > 0 &&  
									rawFileInfos != null  &&  rawFileInfos.size() > 0 && rawFileInfos.size() == cropFileInfos.size() ) 
							{
								// Same dedupe as the shared-preference version, keyed by the
								// userId passed in.
								if(groupDao.findByAccUserIdAndName(accountIdBig, aa_name) == null) 
								{
									Date date = new Date();
									// insert the scan Group first
									final int group_size = cropFileInfos.size();
									long groupId = insertScanGroup(groupDao, group_size, aa_name, date);
									
									for(File file : cropFileInfos) 
									{
										String file_name = file.getName();
										// insert into DB
			 				    		insertScanItems(fInfoDao, accountIdBig, groupId, file_name, 0, date);								
									}
									// save the group info
        							String pageOrder = scanRowItemListService.getCroppedFileIds(groupId, localPhotoPath + aa_name + "/group.inf");
	    							if(!pageOrder.equals(""))
	    							{
	    								groupDao.updatePageOrder(groupId, pageOrder);
	    							}
	    							else 
	    							{
	    								// failure, remove the group just created
    									groupDao.removeById(groupId);
    									fInfoDao.removeByScanGroupId(groupId);
	    							}
	
								}
							}
							
						}
					}
				}
				
			}
			
			// Only Dropbox and BBI are listed; for other types the cloud phase is skipped.
			List<CloudEntry> cloudItems = null;
			if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
				dropboxService.setApi(DropboxSession.getSession());
				cloudItems = dropboxService.listFiles(cloudTempPath);	
			}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
				cloudItems = cloudService.listFiles(cloudTempPath, 0 , 0);				
			}
			
			if(cloudItems!=null && cloudItems.size() > 0)
			{
				cloudItems = CloudEntryFilter.filterFolders(cloudItems);
			}
			Logger.logDebug(" scanItems size = " + (cloudItems == null ? 0 : cloudItems.size()));
			
			
			if(cloudItems!=null && cloudItems.size() > 0)
			{
				for(CloudEntry item : cloudItems)
				{
					String aa_name = item.name;
					if(aa_name != null)
					{
						// skip if there is file named aa_name exists in DB
						if(groupDao.findByAccUserIdAndName(accountIdBig, aa_name) == null) 
						{
							String folderPath = cloudTempPath + aa_name;	
							List<CloudEntry> scanItms=null;
							if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
								dropboxService.setApi(DropboxSession.getSession());
								scanItms = dropboxService.listFiles(folderPath);	
							}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
								scanItms = cloudService.listFiles(folderPath, 0 , 0);				
							}
							
							// a scan folder must hold exactly three entries, one of them an .inf file;
							// otherwise the folder is skipped
							if(scanItms.size()==3)
							{
								scanItms = CloudEntryFilter.filterByExtension(scanItms, ".inf");
							}else
							{
								continue;
							}
							
							// For example, three entries with exactly one name ending in .inf
							// pass. Three entries with two .inf names, or with none, are skipped
							// here.
							if(scanItms.size()!=1)
							{
								continue;
							}
						
							// check file in crop
							String scanCropPath = cloudTempPath + aa_name + AppConstants.CROP_FOLDER;	
							List<CloudEntry> scanCropItms = null;;
							if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
								dropboxService.setApi(DropboxSession.getSession());
								scanCropItms = dropboxService.listFiles(scanCropPath);	
							}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
								scanCropItms = cloudService.listFiles(scanCropPath, 0 , 0);				
							}	
							
							
							String scanRawPath = cloudTempPath + aa_name + AppConstants.RAW_FOLDER;							
							List<CloudEntry> scanRawItms=null;
							if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
								dropboxService.setApi(DropboxSession.getSession());
								scanRawItms = dropboxService.listFiles(scanRawPath);	
							}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
								scanRawItms = cloudService.listFiles(scanRawPath, 0 , 0);				
							}
							
							scanCropItms = CloudEntryFilter.filterByExtension(scanCropItms, ".jpg");
							scanRawItms = CloudEntryFilter.filterByExtension(scanRawItms, ".jpg");
							
							Date date = new Date();
							
							// The group is created only when both lists are non-empty and equal in
							// length.
							if(scanCropItms!=null && scanCropItms.size() > 0 &&  
									scanRawItms != null  &&  scanRawItms.size() > 0 && scanRawItms.size() == scanCropItms.size() ) 
							{
								// insert the scan Group first
								final int group_size = scanCropItms.size();
								long groupId = insertScanGroup(groupDao, group_size, aa_name, date);
								
								for(CloudEntry file : scanCropItms) 
								{
									String file_name = file.name;
									// insert into DB
		 				    		insertScanItems(fInfoDao, accountIdBig, groupId, file_name,1, date);								
								}
							}
						}
					}
				}
			}
		
		}
		catch (Exception e) 
		{ 
			// Errors are printed and swallowed, and rows already added remain.
			e.printStackTrace();	
		}

	}		
	

	// stores the current user id in the shared preferences
	public static boolean setCurrentUserId(Context context, String userId) {

		// Passing null removes the "currentUserID" key, so getCurrentUserId then returns "0". The
		// method returns true whatever happens.
		SharedPreferences pref = context.getSharedPreferences("CLOUDACCOUNT", Context.MODE_PRIVATE);
		pref.edit().putString("currentUserID", userId).commit();
		return true;
	}

	
	/**
	 * Returns AppConstants.cachedCloudType when it is set, skipping database and preference reads.
	 * Otherwise it does the same lookup as getAccountName, and the result is not stored back into
	 * the cache.
	 */
	public static String getCachedAccountName(Context context) {
				
		String cloudType = null;
				
		if(AppConstants.cachedCloudType != null){
			cloudType = AppConstants.cachedCloudType;
		}else {
			AccountListService accountListService = new AccountListService(context);
			AccountInfo account = accountListService.getDefaultAccount();
			SharedPreferences ss = context.getSharedPreferences("com.alrarex.cloudstorage", 0);
			String account_name = ss.getString("account", null);
			
			if(account != null && account_name != null) {
				
				cloudType = account.getCloudType();
			}

		}
		
		return cloudType;
	}

	
	/**
	 * Unlike setupDefaultAccount, this writes the ids straight into "CLOUDACCOUNT" and never
	 * clears anything. The user_name stored as currentUserID becomes the row key used by the
	 * forced scan passes.
	 */
	public static void setupBrowserAccount(Context context, long account_id, String account_name, String user_name, String password, String cloudType) {
		
		Logger.logWarningWithTag("BizProductivityTools", "AccountManagerFragment, setupBrowserAccount, starts");
		Logger.logDebugWithTag("BizProductivityTools", "*** accountId [ " + account_id + "] username [ " + account_name + " ] password + ***] cloudType [" + cloudType + " ]");
		
		// Login starts whether or not a stored account name exists.
		SharedPreferences mPrefs = context.getSharedPreferences("CLOUDACCOUNT", 0);
		SharedPreferences.Editor editor2 = mPrefs.edit();
		// Both values go into one editor and one commit, so readers see them updated together.
		editor2.putLong("currentAccID", account_id);
		editor2.putString("currentUserID", user_name);
		editor2.commit();
		
		AppConstants.setCurrentAccount(account_name, cloudType);
		AppConstants.setCurrentCloudType(cloudType);
		new CloudLoginTask(context, account_id, account_name, password, cloudType).start();			
					

	}

	
	/**
	 * Records local .pdf files under status 0, then cloud .pdf entries under status 1. Each name
	 * is saved only if the database has no row with that name for the id.
	 */
	public static void scanPdfFiles(String cloudPath, String cloudType, Context ctx, boolean force) {
		
		CloudService2 cloudService = new CloudService2();
		DropboxService dropboxService = DropboxService.getInstance();

		String cloudTempPath = cloudPath + AppConstants.PDF_FOLDER;
		
		int status = 0;

    	PdfRowItemListService pdfRowItemListService = new PdfRowItemListService(ctx);
    	
    	String accountIdBig;
    	
    	// The id is chosen as in scanCloudFolders: the stored currentUserID when forced, the
    	// default account's user id otherwise.
    	if(force )
    	accountIdBig = getCurrentUserId(ctx);
    	else
    	accountIdBig = getAccountId(ctx);
		String uName = ctx.getSharedPreferences("com.alrarex.cloudstorage", 0).getString("account", "default");
		try{			
			Context appContext;			
	
			StorageUtil util = new StorageUtil();
			appContext = ctx;
			StorageUtil.setAppContext(appContext);			

			// Uses code 222 in the same two ways as the scan pass: the per-user path when forced,
			// the type-only path otherwise.
			String localPdfPath =  force ?  StorageUtil.buildPath(cloudType,uName,222 ) : StorageUtil.buildTypePath(222 );
			List<File> localItems = StorageUtil.listReadableFiles(localPdfPath);			
			localItems = FileFilterUtil.filterFilesByExtension(localItems, ".pdf");


			if (localItems != null && localItems.size() > 0) {
				
				for(File item : localItems)
				{
					// This check is case-sensitive, so a local file named "A.PDF" is not saved,
					// while the cloud loop below compares lowercased names.
					if (item.isFile() && item.getName().endsWith(".pdf"))
					{
						String name = item.getName();
						// Because existing names are skipped, running the pass twice adds no rows.
						if(pdfRowItemListService.findPdfFileInfoForAccount(name, accountIdBig) == null)
						{
							pdfRowItemListService.savePdfFileForAccount(name, accountIdBig, status);
						}
					}
				}
			}
			
			// Only Dropbox and BBI are listed; for other cloud types cloudItems stays null.
			List<CloudEntry> cloudItems = null;
			if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
				dropboxService.setApi(DropboxSession.getSession());
				cloudItems = dropboxService.listFiles(cloudTempPath);
			}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
				cloudItems = cloudService.listFiles(cloudTempPath, 0 , 0);				
			}
		
			if(cloudItems!=null && cloudItems.size() > 0)
			{
				cloudItems = CloudEntryFilter.filterByExtension(cloudItems,".pdf");				
			}
			
			Logger.logDebug(" pdf items size = " + (cloudItems == null ? 0 : cloudItems.size()));
			
			if(cloudItems!=null && cloudItems.size() > 0)
			{							
				for(CloudEntry item : cloudItems)
				{
					String name = item.name;
					// The lowercased comparison accepts names such as "Report.PDF" if the
					// extension filter kept them.
					if(name != null && name.toLowerCase().endsWith(".pdf")) 
					{
						if(pdfRowItemListService.findPdfFileInfoForAccount(name, accountIdBig) == null)
						{
							Logger.logDebug(" userID = " + accountIdBig);
							
							pdfRowItemListService.savePdfFileForAccount(name, accountIdBig, 1);
						}
						
					}
				}
				
			}
		
		}
		catch (Exception e) 
		{ 
			e.printStackTrace();	
		}

	}
	
	/**
	 * Same as scanPdfFiles in its forced form, but the id and the local path's user name come from
	 * the parameters.
	 */
	public static void scanPdfFilesForUser(String cloudPath, String cloudType, String  userId, String uName, Context ctx) {
		
		CloudService2 cloudService = new CloudService2();
		DropboxService dropboxService = DropboxService.getInstance();

		String cloudTempPath = cloudPath + AppConstants.PDF_FOLDER;
		
		int status = 0;

    	PdfRowItemListService pdfRowItemListService = new PdfRowItemListService(ctx);
    	
    	String accountIdBig = userId;
		try{			
			Context appContext;			
	
			StorageUtil util = new StorageUtil();
			appContext = ctx;
			StorageUtil.setAppContext(appContext);			

			// Always uses the per-user path for code 222.
			String localPdfPath =   StorageUtil.buildPath(cloudType,uName,222 );
			List<File> localItems = StorageUtil.listReadableFiles(localPdfPath);			
			localItems = FileFilterUtil.filterFilesByExtension(localItems, ".pdf");


			if (localItems != null && localItems.size() > 0) {
				
				for(File item : localItems)
				{
					if (item.isFile() && item.getName().endsWith(".pdf"))
					{
						String name = item.getName();
						if(pdfRowItemListService.findPdfFileInfoForAccount(name, accountIdBig) == null)
						{
							pdfRowItemListService.savePdfFileForAccount(name, accountIdBig, status);
						}
					}
				}
			}
			
			List<CloudEntry> cloudItems = null;
			if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
				dropboxService.setApi(DropboxSession.getSession());
				cloudItems = dropboxService.listFiles(cloudTempPath);
			}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
				cloudItems = cloudService.listFiles(cloudTempPath, 0 , 0);				
			}
		
			if(cloudItems!=null && cloudItems.size() > 0)
			{
				cloudItems = CloudEntryFilter.filterByExtension(cloudItems,".pdf");				
			}
			
			Logger.logDebug(" pdf items size = " + (cloudItems == null ? 0 : cloudItems.size()));
			
			if(cloudItems!=null && cloudItems.size() > 0)
			{							
				for(CloudEntry item : cloudItems)
				{
					String name = item.name;
					if(name != null && name.toLowerCase().endsWith(".pdf")) 
					{
						if(pdfRowItemListService.findPdfFileInfoForAccount(name, accountIdBig) == null)
						{
							Logger.logDebug(" userID = " + accountIdBig);
							
							// Cloud entries get status 1, local ones get status 0.
							pdfRowItemListService.savePdfFileForAccount(name, accountIdBig, 1);
						}
						
					}
				}
				
			}
		
		}
		catch (Exception e) 
		{ 
			e.printStackTrace();	
		}

	}
	

	/**
	 * Counts every account listed by AccountListService, including the default one.
	 */
	public static int getAccountCount(Context context) {
		return new AccountListService(context).listAccounts().size();
	}

	/**
	 * Returns 0 when the context is null or no id was stored; setCurrentAccountId and
	 * setupBrowserAccount write this value.
	 */
	public static long getCurrentAccountId(Context context) {
		
		
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences("CLOUDACCOUNT", Context.MODE_PRIVATE);
			if (settings != null) {
				
				return settings.getLong("currentAccID", 0);
			}
		}
		return 0;
	}
	
	
	/**
	 * Records local snapshots under status 0 and cloud snapshots under status 1, using
	 * SnapRowItemListService keyed by name and id.
	 */
	public static void scanPhotoFiles(String cloudPath, String cloudType, Context ctx, boolean force) {
		CloudService2 cloudService = new CloudService2();
		DropboxService dropboxService = DropboxService.getInstance();
		
		String cloudTempPath = cloudPath + AppConstants.SNAP_FOLDER;
		
        int status = 0;

    	SnapRowItemListService pdfRowItemListService = new SnapRowItemListService(ctx);
    	
    	String accountIdBig;
    	if(force)
    	{
    		accountIdBig = getCurrentUserId(ctx);
    	}else
    	{
    		accountIdBig = getAccountId(ctx);
    	}
		
    	
		String uName = ctx.getSharedPreferences("com.alrarex.cloudstorage", 0).getString("account", "default");
		try{			
			Context appContext;			
	
			StorageUtil util = new StorageUtil();
			appContext = ctx;
			StorageUtil.setAppContext(appContext);			

			// Uses code 333 in the same forced or type-only way as the other passes.
			String localPdfPath =  force ?  StorageUtil.buildPath(cloudType,uName,333 ) : StorageUtil.buildTypePath(333 );
			List<File> localItems = StorageUtil.listReadableFiles(localPdfPath);						
			if (localItems != null && localItems.size() > 0) {				
				
				for(File item : localItems)
				{
					if (item.isFile())
					{
						String name = item.getName();
						// The local side accepts .jpg and .mp4 in any letter case but drops names
						// ending in "icon.jpg". For example, "a.JPG" and "clip.mp4" are saved,
						// while "myicon.jpg" is not.
						if(name!=null && 
							    (	(name.toLowerCase().endsWith(".jpg") && !name.toLowerCase().endsWith("icon.jpg"))
							    	|| name.toLowerCase().endsWith(".mp4") )			    		
							    )
						{

							if(pdfRowItemListService.findSnapFileInfoByUserAndName(item.getName(), accountIdBig) == null)
							{
								pdfRowItemListService.saveNewPdfInDB(item.getName(), accountIdBig, status);
							}
						}
					}
				}
	     	}
			
			List<CloudEntry> cloudItems = null;
			if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
				dropboxService.setApi(DropboxSession.getSession());
				cloudItems = dropboxService.listFiles(cloudTempPath);	
			}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
				cloudItems = cloudService.listFiles(cloudTempPath, 0 , 0);				
			}
			if(cloudItems!=null && cloudItems.size() > 0)
			{
				for(CloudEntry item : cloudItems)
				{
					// The cloud side skips folders but has no "icon.jpg" exclusion, so
					// "myicon.jpg" found in the cloud is recorded.
					if(!item.isFolder)
					{
						String name = item.name;
						if(name!=null && ( name.toLowerCase().endsWith(".jpg")||name.toLowerCase().endsWith(".mp4") ) )
						{					
						
							// Deduplication is by name and id, so a file already recorded from
							// local storage is not added again with status 1.
							if(pdfRowItemListService.findSnapFileInfoByUserAndName(name, accountIdBig) == null)
							{
								pdfRowItemListService.saveNewPdfInDB(name, accountIdBig, 1);
							}
						}												
					}
				}				
			}			
		}
		catch (Exception e) 
		{ 
			e.printStackTrace();	
		}
	}

	/**
	 * Same as scanPhotoFiles in its forced form, with the id and user name taken from the
	 * parameters.
	 */
	public static void scanPhotoFilesForUser(String cloudPath, String cloudType, String userId, String uName, Context ctx) {
		CloudService2 cloudService = new CloudService2();
		DropboxService dropboxService = DropboxService.getInstance();
		
		String cloudTempPath = cloudPath + AppConstants.SNAP_FOLDER;
		
        int status = 0;

    	SnapRowItemListService pdfRowItemListService = new SnapRowItemListService(ctx);
    	
		String accountIdBig = userId;
    	
		try{			
			Context appContext;			
	
			StorageUtil util = new StorageUtil();
			appContext = ctx;
			StorageUtil.setAppContext(appContext);			

			// Always uses the per-user path for code 333.
			String localPdfPath =    StorageUtil.buildPath(cloudType,uName,333 );
			List<File> localItems = StorageUtil.listReadableFiles(localPdfPath);						
			if (localItems != null && localItems.size() > 0) {				
				
				for(File item : localItems)
				{
					if (item.isFile())
					{
						String name = item.getName();
						if(name!=null && 
							    (	(name.toLowerCase().endsWith(".jpg") && !name.toLowerCase().endsWith("icon.jpg"))
							    	|| name.toLowerCase().endsWith(".mp4") )			    		
							    )
						{

							if(pdfRowItemListService.findSnapFileInfoByUserAndName(item.getName(), accountIdBig) == null)
							{
								pdfRowItemListService.saveNewPdfInDB(item.getName(), accountIdBig, status);
							}
						}
					}
				}
	     	}
			
			List<CloudEntry> cloudItems = null;
			if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)){
				dropboxService.setApi(DropboxSession.getSession());
				cloudItems = dropboxService.listFiles(cloudTempPath);	
			}else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)){
				cloudItems = cloudService.listFiles(cloudTempPath, 0 , 0);				
			}
			if(cloudItems!=null && cloudItems.size() > 0)
			{
				for(CloudEntry item : cloudItems)
				{
					if(!item.isFolder)
					{
						String name = item.name;
						if(name!=null && ( name.toLowerCase().endsWith(".jpg")||name.toLowerCase().endsWith(".mp4") ) )
						{					
						
							if(pdfRowItemListService.findSnapFileInfoByUserAndName(name, accountIdBig) == null)
							{
								pdfRowItemListService.saveNewPdfInDB(name, accountIdBig, 1);
							}
						}												
					}
				}				
			}			
		}
		catch (Exception e) 
		{ 
			e.printStackTrace();	
		}
	}
	

	/**
	 * Returns "0" when no currentUserID is stored, including after setCurrentUserId(context,
	 * null).
	 */
	public static String getCurrentUserId(Context context) {
		SharedPreferences settings = context.getSharedPreferences("CLOUDACCOUNT", Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getString("currentUserID", "0");
		}
		return "0";
	}
	
	/**
	 * Returns the default account's user id only when that account exists, has a non-empty
	 * password, and the cloud storage preferences hold an "account" name. For example, an account
	 * with an empty password yields "0".
	 */
	public static String getAccountId(Context context) {
		AccountListService accountListService = new AccountListService(context);		
		String accountId = "0";
		AccountInfo account = accountListService.getDefaultAccount();
		SharedPreferences ss = context.getSharedPreferences("com.alrarex.cloudstorage", 0);
		String account_name = ss.getString("account", null);

		if (account != null && account.getPassword() != null && !account.getPassword().equals("")
			&& account_name != null )
		{				
			accountId = account.getUserId(); 
		}
		return accountId;
	}
	
	/**
	 * Reports whether the database holds files for the id from getAccountId. When no account
	 * qualifies, it checks files recorded under "0". syncCloudScan uses this to decide whether an
	 * unforced sync can be skipped.
	 */
	public static boolean isUserRegistered(Context context) {
		
		AccountListService dbService1 = new AccountListService(context);
		String userID = getAccountId(context);
		if(dbService1.hasFilesFor(userID))
		{
			return true;
		}
		else
		{
			Logger.logDebug(" userID is not exits");
			return false;
		}
	}	
	
	
}
