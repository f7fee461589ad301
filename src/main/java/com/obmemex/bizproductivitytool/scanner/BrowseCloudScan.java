/*
 * Lets the user browse the folders of a cloud account and download a file into a local scan group,
 * then hands the group to ScanPreviewActivity. onCreate reads the group state from the launching
 * intent and picks the local scan directory and, by account type, the cloud root path. onResume
 * loads the current folder through CloudListLoadTask and registers the download-status and
 * login-status receivers. Tapping a folder or the up row reloads the listing, while tapping a file
 * either asks to overwrite or calls downloadScanFile, which starts a DownloadTask. openScanPreview
 * opens the preview only when the stored current account is the default one, and otherwise starts
 * a default-account login.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cloud.storage.model.CloudEntry;
import com.alrarex.bbiservice.service.CloudService2;
import com.alrarex.dropbox.service.DropboxService;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.beans.Photo;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask;
import com.obmemex.bizproductivitytool.cloudlogin.DownloadTask;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DialogHelper;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BrowseCloudScan extends SherlockListActivity {

	/**
	 * Both receivers are registered in onResume and unregistered in onDestroy, and also in onPause
	 * when resumed is false.
	 */
	private BroadcastReceiver downloadStatusReceiver = new DownloadCompleteReceiver(this);
	private BroadcastReceiver transferReceiver = new LoginDefaultReceiver(this);
	/**
	 * Static, so it outlives this instance; the owner activity set on it lets onDestroy dismiss
	 * only a dialog this instance created.
	 */
	static ProgressDialog downloadDialog = null;
	TextView currentDirView;

	CloudService2 bbiService;
	DropboxService dropboxService;
	String currentPath;
	/**
	 * Holds FileListEntry rows; loadDirectory clears it before each listing, and onListItemClick
	 * indexes it by list position.
	 */
	ArrayList items;
	CloudFileListAdapter adapter;
	String rootPath;
	String upPath;
	TextView emptyDirView;
	ProgressDialog dialog;
	Context context;
	String accountType;
	long groupId;
	/**
	 * Null when the intent gave no scan path; downloadScanFile then creates a folder name and
	 * keeps it for later downloads.
	 */
	String scanFolderName;
	public String groupDir;
	public ArrayList<Photo> photos;
	/**
	 * Rows already in the group, taken from the intent; downloadScanFile replaces them with an
	 * empty list when it starts a new group.
	 */
	ArrayList photoRowItems = null;
	ArrayList extraRowItems = null;
	private String scanDir = null;
	boolean loading = false;
	ScanRowItemListService scanRepository = null;
	boolean resumed = false;
	int viewMode = 0;
	int editScanMode = 0;
	
	int isDefaultPath = 0;
		
	boolean saveRequested;
	boolean editPageChanged;
	boolean haveCopy;
	
	String pendingAccountName = null;
	

	/**
	 * Returns null at the cloud root "/SPACE/CLOUD" and otherwise drops the last segment, so
	 * "/SPACE/CLOUD/docs" gives "/SPACE/CLOUD". A path without "/" makes lastIndexOf return -1,
	 * and substring then throws.
	 */
	final String parentPath(String path) {
		if (path.equals("/SPACE/CLOUD")) {
			return null;
		} else {
			return path.substring(0, path.lastIndexOf("/"));
		}
	}
	
	private void initDownloadDialog() {
		downloadDialog = new ProgressDialog(this);
		// onDestroy checks this owner before it dismisses the shared dialog.
		downloadDialog.setOwnerActivity(this);
		downloadDialog.setMessage(getResources().getString(R.string.progress_dialog_downloading));
		downloadDialog.setIndeterminate(false);
		downloadDialog.setCancelable(false);
	}
	
	final void downloadScanFile(String srcPath, String destFileName) {
		Logger.logWarning(" **** downloadScanFile start [" + destFileName + "] "); 
		if(downloadDialog == null){
			initDownloadDialog();
		}
		
		// A new, showing dialog replaces whatever the static field held, and its owner is set
		// again for onDestroy's check.
		downloadDialog = ProgressDialog.show(this, null, getResources().getString(R.string.progress_dialog_downloading));
		downloadDialog.setOwnerActivity(this);
		
		if(scanFolderName != null){			
			groupDir = scanDir + scanFolderName + AppConstants.GROUP_DIR_SUFFIX;		
			
		}else {  //for download the photo from the scan
			// The date-based name goes through renameFileIfExistence, and the new group starts
			// with groupId 0 and an empty row list.
			scanFolderName = "scan_"+new SimpleDateFormat("yyyyMMdd").format(new Date());
			scanFolderName = scanRepository.renameFileIfExistence(scanFolderName);			
			photoRowItems = new ArrayList();
			groupId = 0;
			groupDir = scanDir + scanFolderName + AppConstants.GROUP_DIR_SUFFIX;
			// scanDir is passed to deletePath and is recreated only when storage is mounted.
			StorageUtil.deletePath(scanDir);
			if(StorageUtil.isStorageMounted()){
				StorageUtil.createDirectories(scanDir);
			}
		}
		
		String destPath = groupDir;
		// filePath joins with SCAN_FILE_SEPARATOR, while destPath uses GROUP_DIR_SUFFIX; the Photo
		// keeps both.
		String filePath = scanDir + scanFolderName + AppConstants.SCAN_FILE_SEPARATOR + destFileName;
		destPath = destPath + destFileName; 
			
		Logger.logDebugWithTag("BizProductivityTools", "srcPath ["
				+ srcPath +"]" + "dest path [" + groupDir + " ]");
		// Replaced on each call, so photos holds only the latest download when the preview opens.
		photos = new ArrayList();		
	    Photo photo = new Photo(filePath, destPath);
		photos.add(photo);			
		new DownloadTask(this).start(10001, srcPath, groupDir, destFileName, accountType);

		
	}

	// opens the preview when the stored account is the default one, otherwise logs in to the default account
	final void openScanPreview(){
		// A default account must exist here, because its id is read at once; the stored
		// currentAccID defaults to 0 when absent.
		AccountListService accountListService = new AccountListService(this);
		AccountInfo account = accountListService.getDefaultAccount();
		
		SharedPreferences tnc_check = getSharedPreferences("CLOUDACCOUNT", 0);
		long acc_id = tnc_check.getLong("currentAccID", 0);
		
		
		if(acc_id == account.getAccountId()){
			Logger.logDebugWithTag("BizProductivityTools", "****** BrowseCloudScan account id is the same ");
			// Rows whose path equals a downloaded photo's path are removed, so the file is not in
			// both lists. The break after remove is needed because continuing a for-each over an
			// ArrayList after removing from it throws ConcurrentModificationException.
			for (Photo p : (ArrayList<Photo>) photos) {
				if (photoRowItems != null
						&& photoRowItems.size() > 0) {
					for (PhotoRowItem i : (ArrayList<PhotoRowItem>) photoRowItems) {
						if (p.getPath().equals(i.getPath())) {
							photoRowItems.remove(i);
							break;
						}
					}
				}
			}
			
			// Clearing resumed makes onPause unregister both receivers while the preview is in
			// front; onResume registers them again on return.
			resumed = false;
			Intent intent = new Intent(this, ScanPreviewActivity.class);
			// The extras go out under the same keys that onCreate reads, so the two sets of keys
			// must stay in step.
			intent.putParcelableArrayListExtra("photoList", photos);
			intent.putExtra("groupName", scanFolderName);
			intent.putExtra("groupId", groupId);			
			intent.putParcelableArrayListExtra("photoRowItems", photoRowItems);
			intent.putExtra("edit_scan", editScanMode);
			intent.putExtra("IS_DEFAULT_APTH", isDefaultPath);
			
			intent.putExtra("isSave", saveRequested);
			intent.putExtra("isEditPageChange", editPageChanged);
			intent.putExtra("havedCopy", haveCopy);
						
			startActivityForResult(intent, 0);
			
		} else  {
			Logger.logDebugWithTag("BizProductivityTools", "****** BrowseCloudScan account id is not the same ");
				// No preview opens on this path; only the account name is kept and the login is
				// started with the stored credentials.
				pendingAccountName = account.getUsername();			
				
				CloudUtil.setupDefaultAccount(this, 
					account.getAccountId(), 
					account.getUsername(), 
					account.getUserId(), 
					account.getPassword(), 
					account.getCloudType());
			
		}
	}
	
	
	// asks whether an already downloaded file should be overwritten
	public void confirmOverwrite(String srcPath,String dstPathName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(
                R.string.browsing_import_file_exit_dialog_title));
        builder.setMessage(getResources().getString(
                R.string.browsing_import_file_exit_dialog_msg));
        
        // Yes passes the same source path and file name that downloadScanFile would get; Cancel is
        // the neutral button.
        builder.setPositiveButton(
                getResources().getString(R.string.dialog_note_Yes),
                new BrowseCloudScanListener(this,srcPath,dstPathName));
        

        builder.setNeutralButton(
                getResources().getString(R.string.dialog_note_Cancel),
                new BrowseCloudScanDismissListener(this));
        
        builder.show();
	}

	public void loadDirectory(String path, boolean addHistory) {
		Logger.logWarningWithTag("BizProductivityTools", "updateContent start================");
		// currentPath is set and items emptied before the task runs, so the task lists the new
		// path and the old rows are gone in the meantime.
		currentPath = path;
		items.clear();

		new CloudListLoadTask(this).execute(new String[]{currentPath});
	}


	@Override
	public void onBackPressed() {
		Logger.logDebugWithTag("BizProductivityTools", "current_path =" + currentPath);
		// At the root, or when no root was set for the account type, Back finishes; otherwise it
		// loads the parent. For example, "/SPACE/CLOUD/a/b" loads "/SPACE/CLOUD/a", and on Dropbox
		// "/docs" loads the empty string, after which Back finishes.
		if(currentPath == null || "".equals(currentPath) || currentPath.equals(rootPath)){
			resumed = false;
			finish();
		} else {
			loadDirectory(currentPath.substring(0, currentPath.lastIndexOf("/")), true);
		}
	}

	/**
	 * Sets up the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logWarningWithTag("BizProductivityTools", "BrowseHktCloudPDF onCreate start================");
		super.onCreate(savedInstanceState);       
		
		setContentView(R.layout.activity_browse_directory);

		context = this;
		currentDirView = (TextView) findViewById(R.id.txt_current_dir);
		emptyDirView = (TextView) findViewById(R.id.txt_empty_dir);

		items = new ArrayList();
		accountType = CloudUtil.getCachedAccountName(this);	
		// groupId defaults to 0 when the intent has no upload result.
		groupId = getIntent().getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0);
		scanFolderName = getIntent().getStringExtra(AppConstants.KEY_SCAN_PATH);
		
		photoRowItems = getIntent().getParcelableArrayListExtra("photoRowItems");
		editScanMode = getIntent().getIntExtra("edit_scan", 0);
	
		isDefaultPath = getIntent().getIntExtra("IS_DEFAULT_APTH", 0);
		
		saveRequested = getIntent().getBooleanExtra("isSave", false);
		editPageChanged = getIntent().getBooleanExtra("isEditPageChange", false);
		haveCopy = getIntent().getBooleanExtra("havedCopy", false);
		
		// The default path is used only when the intent asked for it and a current account id
		// above 0 exists; appContext is assigned before either path is built.
		if(isDefaultPath == 1 && CloudUtil.getCurrentAccountId(this)>0){
			StorageUtil.appContext = this;
			scanDir = StorageUtil.buildDefaultPath(111)
				+ AppConstants.SCAN_DIR_SUFFIX;
		} else {
			StorageUtil.appContext = this;
			scanDir = StorageUtil.buildTypePath(111)
				+ AppConstants.SCAN_DIR_SUFFIX;
		}

		upPath = null; // start from root

		// Any other account type leaves rootPath, and so currentPath, null.
		if (AppConstants.CLOUD_TYPE_DROPBOX.equals(accountType)) {
			rootPath = "/";
		} else if (AppConstants.CLOUD_TYPE_BBI.equals(accountType)) {
			rootPath = "/SPACE/CLOUD";
		} else if (AppConstants.ACCOUNT_TYPE_HKT_CLOUD_ALT.equals(accountType)) {
			rootPath = "/SPACE/CLOUD";
		}
		currentPath = rootPath;

		bbiService = new CloudService2();
		dropboxService = DropboxService.getInstance();
		scanRepository = new ScanRowItemListService(this);

		// The dialog is built only when no instance has left one in the static field.
		if(downloadDialog == null){
			initDownloadDialog();
		}
	
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_pdf_browse, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// The owner check keeps this instance from dismissing a dialog that another instance of
		// the activity created.
		if (downloadDialog != null && downloadDialog.getOwnerActivity() == this) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(transferReceiver);

		downloadStatusReceiver = null;
		transferReceiver = null;

		super.onDestroy();
	}
	/**
	 * A <code>ListActivity</code> method. <code>onListItemClick()</code> is
	 * called when the user taps on a list item. You can use the various
	 * convenience methods available in <code>ListActivity</code> to get
	 * information about the item that was clicked.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Logger.logWarningWithTag("BizProductivityTools", "onListItemClick() start=====");
		FileListEntry entry = (FileListEntry) items.get(position);

		// The "..." row and folders open; files download.
		if (entry.isUpDir() || entry.getFile().isFolder) {
			// upPath records the folder being left before the new one loads.
			upPath = currentPath;
			Logger.logDebugWithTag("BizProductivityTools", "dir up_path: " + upPath);
			Logger.logDebugWithTag("BizProductivityTools", "up_path: " + entry.getPath());
			loadDirectory(entry.getPath(), true);
		} else if (StorageUtil.hasEnoughInternalMemory()) { // selected file
			// A tap while the download dialog is showing starts no second download.
			if(downloadDialog == null || !downloadDialog.isShowing()){
				CloudEntry cloudEntry = entry.getFile();
				File current_file = new File(cloudEntry.path);
				
				//check this scan folder has the same file name
				
				if(scanFolderName != null){
					// Built the same way as the destination path in downloadScanFile, so a match
					// means the file is already in the group.
					String path_pdf = scanDir + scanFolderName + AppConstants.GROUP_DIR_SUFFIX + current_file.getName();
				    
					if(photoRowItems != null && photoRowItems.size() > 0){					
						boolean existFlag = false;
						for (PhotoRowItem i : (ArrayList<PhotoRowItem>) photoRowItems) {
							if (path_pdf.equals(i.getPath())) {
								existFlag = true;
								break;
							}
						}					
						if(existFlag){
							Logger.logDebug(" ** file is existed");
							//open overwrite dialog						
							confirmOverwrite(current_file.getPath(), current_file.getName());
						} else {
							Logger.logDebug(" ** file is not existed");
							//download scan file from cloud
							downloadScanFile(current_file.getPath(), current_file.getName());
						}						
					} else {
						downloadScanFile(current_file.getPath(), current_file.getName());
					}
				} else {
					downloadScanFile(current_file.getPath(), current_file.getName());
				}
			}
		} else {
			// Without enough internal memory only a dialog is shown, and nothing downloads.
			DialogHelper.showNoInternalMemoryDialog(this);
		}
		
		super.onListItemClick(l, v, position, id);
}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for every item, so no selection reaches the superclass.
		switch (item.getItemId()) {

		case R.id.action_cancel:
			resumed = false;
	        this.finish();
			break;
		}
		return true;
	}
	
	@Override
	protected void onPause(){
		Logger.logWarningWithTag("BizProductivityTools", "onPause start");
		
		// While resumed is true the receivers stay registered across a pause, so broadcasts keep
		// arriving; paths that clear resumed before leaving get both receivers unregistered here.
		if (!resumed) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(transferReceiver);
		}
				
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		Logger.logWarningWithTag("BizProductivityTools", "onResume start================");
		// The listing loads only when items is empty, so returning from another screen keeps the
		// current list.
		if(items == null || items.size() <= 0){
			loadDirectory(currentPath, false);
		}
		// resumed keeps the same receivers from being registered twice.
		if (!resumed) {
			resumed = true;
			
			final IntentFilter filterDownload = new IntentFilter();
			filterDownload.addAction("SCAN_BROWSING_DOWNLOAD_STATUS_UPDATED");
			LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, filterDownload);
			
			final IntentFilter filterTransfer = new IntentFilter();
			filterTransfer.addAction(CloudLoginTask.ACTION_ACCOUNT_LOGIN_STATUS_UPDATED);
			LocalBroadcastManager.getInstance(this).registerReceiver(transferReceiver, filterTransfer);
		}
		super.onResume();
	}
	
}
