/*
 * Activity that browses the cached cloud account's folders from a root chosen by cloud type and
 * downloads a picked file into a temporary folder. CloudListLoader lists the folder on each folder
 * change and each resume. A file already recorded for the default account brings up a confirmation
 * dialog; a new one starts a DownloadTask under a progress dialog. Two local broadcast receivers,
 * for download status and account login, are registered in onResume and kept across pauses until a
 * finishing path clears the flag. checkTermsAndConditions then either sets up the default account
 * again or opens the pending file in the editor.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask;
import com.obmemex.bizproductivitytool.cloudlogin.DownloadTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DialogHelper;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

public class BrowseCloudPDF extends SherlockListActivity {

	TextView currentDirView;
	TextView emptyDirView;
	long fileId;
	String cloudType, rootPath, currentPath, upPath;
	/**
	 * Held per instance. The null checks create it once for each instance.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Holds FileListEntry items; onListItemClick casts the clicked position back to that type.
	 */
	ArrayList fileList;
	CloudPdfAdapter fileListAdapter;
	CloudService2 bbiService;
	DropboxService dropboxService;
	ProgressDialog loadingDialog;
	String downloadSource;
	Context context;
	/**
	 * Name of the file being downloaded, kept for the editor task that checkTermsAndConditions
	 * starts later.
	 */
	String  pendingFileName = null;
	boolean refreshPending = false;

	/**
	 * True while the receivers are registered; onPause unregisters them only when it is false,
	 * which the back-at-root and cancel paths set just before finish.
	 */
	boolean receiversRegistered = false;

	String baseUrl = null;
	/**
	 * Returns the parent folder by cutting at the last slash, or null at the SPACE root:
	 * "/SPACE/CLOUD/docs" gives "/SPACE/CLOUD", "/a" gives "", and a path without a slash throws
	 * StringIndexOutOfBoundsException.
	 */
	final String getParentPath(String path) {
		return path.equals("/SPACE/CLOUD") ? null : path.substring(0, path.lastIndexOf("/"));
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_downloading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}


	final void startDownload(String cloudPath, String filename) {
		if(progressDialog == null){
			initProgressDialog();
		}
		// ProgressDialog.show builds and shows a new dialog that replaces the field, so the
		// isShowing test in onListItemClick sees this one and ignores file clicks until it is
		// dismissed.
		progressDialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.progress_dialog_downloading));

		pendingFileName = filename;    	
		String destPath = baseUrl;
		StorageUtil.deletePath(destPath);

		new DownloadTask(this).start(10002, cloudPath, destPath, filename, cloudType);
	}

	/**
	 * Registered in onResume for the PDF_BROWSING_DOWNLOAD_STATUS_UPDATED action.
	 */
	private BroadcastReceiver downloadStatusReceiver = new DownloadCompleteReceiver(this);

	/**
	 * Registered in onResume for the account login status action of CloudLoginTask.
	 */
	private BroadcastReceiver downloadCompleteReceiver = new AccountLoginReceiver(this);
	
	String tncUrl = null;
	final void checkTermsAndConditions(){
		
		
		AccountListService accountListService = new AccountListService(this);
		AccountInfo account = accountListService.getDefaultAccount();
		
		SharedPreferences preferences = getSharedPreferences("CLOUDACCOUNT", 0);
		// Defaults to 0 when nothing is stored, so any default account with a nonzero id takes the
		// setup branch.
		long currentAccID = preferences.getLong("currentAccID", 0);
		
		// A different stored id means the default account is set up again and its username is kept
		// in tncUrl; a matching id opens the pending file in the editor at once.
		if(currentAccID!= account.getAccountId()){
			tncUrl = account.getUsername();
	    	CloudUtil.setupDefaultAccount(this, account.getAccountId(), account.getUsername(), account.getUserId(), account.getPassword(), account.getCloudType());
		}else{
		    Logger.logWarningWithTag("BizProductivityTools", "BrowseCloudPDF account id is the same ");
		    new OpenEditorTask(this, this, pendingFileName).execute();
		}
	}


	public void showConfirmDialog(final String path, final String filename){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(
				R.string.browsing_import_file_exit_dialog_title));

		builder.setMessage(getResources().getString(R.string.browsing_import_file_exit_dialog_msg));

		// Yes carries on to edit the chosen cloud file through EditCloudPdfListener; the neutral
		// button hands off to CloudDismissListener.
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_Yes), new EditCloudPdfListener(this, path, filename));
		builder.setNeutralButton(getResources().getString(R.string.dialog_note_Cancel), new CloudDismissListener(this));   	

		builder.show();


	}

	public void updateContent(String pathName, boolean updateList) {
		Logger.logWarningWithTag("BizProductivityTools", "updateContent start================");
		currentPath = pathName;
		// The list is emptied at once and refilled by CloudListLoader, which runs asynchronously
		// for the new path.
		fileList.clear();

		new CloudListLoader(this).execute(currentPath); 
	}

	@Override
	public void onBackPressed() {
		Logger.logDebugWithTag("BizProductivityTools", "current_path= " + currentPath );

		// Finishes at the root or with no path; otherwise moves up one level, for example
		// "/SPACE/CLOUD/docs" to "/SPACE/CLOUD". On Dropbox "/Docs" goes to "", and the next back
		// press finishes through the empty check.
		if (rootPath.equals(currentPath) || currentPath == null  || "".equals(currentPath)) {
			receiversRegistered = false;
			finish();
		}
		else {
			updateContent(currentPath.substring(0, currentPath.lastIndexOf("/")), true);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StorageUtil.appContext = this;
		baseUrl  =  StorageUtil.buildTypePath(222) + AppConstants.TEMP_FOLDER;
		Logger.logWarningWithTag("BizProductivityTools", "BrowseHktCloudPDF onCreate start================");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_directory);

		context = this;
		currentDirView = (TextView) findViewById(R.id.txt_current_dir);
		emptyDirView = (TextView) findViewById(R.id.txt_empty_dir);

		fileList = new ArrayList();



		cloudType = CloudUtil.getCachedAccountName(this);

		upPath = null;

		// A cloud type matching none of these leaves rootPath and currentPath null.
		if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
			rootPath = "/";
		}
		else if (AppConstants.CLOUD_TYPE_SPACE.equals(cloudType)) {
			rootPath = "/SPACE/CLOUD";
		}
		else if (AppConstants.CLOUD_TYPE_SPACE_ALT.equals(cloudType)) {
			rootPath = "/SPACE/CLOUD";
		} 

		currentPath = rootPath;

		bbiService = new CloudService2();
		dropboxService = DropboxService.getInstance();

		// Built here so onListItemClick can call isShowing on it before any download has run.
		if(progressDialog == null){
			initProgressDialog();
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
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Unregistered here in every case, covering the case where onPause left them registered.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadCompleteReceiver);
		
		downloadStatusReceiver = null;
		downloadCompleteReceiver = null;
		
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Logger.logWarningWithTag("BizProductivityTools", "onListItemClick() start=====");
		Object selectedItem = fileList.get(position);
		FileListEntry entryFile = (FileListEntry)selectedItem;

		// Folders open in place, with the folder left behind kept in upPath; files are downloaded
		// only when there is enough internal memory and no download dialog is showing.
		if (entryFile.getFile().isFolder) {
			upPath = currentPath;
			Logger.logDebugWithTag("BizProductivityTools", "dir up_path: " + upPath);
			updateContent(entryFile.getPath(), true); 
		} else {

			if (StorageUtil.hasEnoughInternalMemory()) {

				if(!progressDialog.isShowing()){

					CloudEntry fileItem  = entryFile.getFile();
					File cloudFile = new File(fileItem.path);

					PdfRowItemListService pdfListService = new PdfRowItemListService(BrowseCloudPDF.this);
					// Matched by file name alone under the default account, so a file of the same
					// name from another folder counts as already present.
					FileInfo pdfRowItem = pdfListService.findPdfFileInfoByNameAndDefaultAccountId(cloudFile.getName());

					if(pdfRowItem	!= null){
						fileId = pdfRowItem.getFileId();
						Logger.logWarning(" ** file is existed");
						showConfirmDialog(cloudFile.getPath(), cloudFile.getName());
					}else{
						Logger.logWarning(" ** file is not existed");
						downloadSource = "Browse";
						startDownload(cloudFile.getPath(), cloudFile.getName());
					}
				}
			} else {
				DialogHelper.showNoInternalMemoryDialog(this);
			}
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_cancel:
			receiversRegistered = false;
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Receivers stay registered while another screen covers this one, so their broadcasts
		// still arrive.
		if(receiversRegistered==false){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadCompleteReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		Logger.logWarningWithTag("BizProductivityTools", "onResume start================");

		// The current folder is listed again on every resume, including the first one after
		// onCreate, which gives the initial listing.
		updateContent(currentPath, false);

		// The flag stops a resume that follows a pause, which left the receivers registered, from
		// adding them twice.
		if(receiversRegistered==false){
			receiversRegistered=true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("PDF_BROWSING_DOWNLOAD_STATUS_UPDATED");

			LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, filter);

			IntentFilter filter2 = new IntentFilter();
			filter2.addAction(CloudLoginTask.ACTION_ACCOUNT_LOGIN_STATUS_UPDATED);

			LocalBroadcastManager.getInstance(this).registerReceiver(downloadCompleteReceiver, filter2);
		}

		super.onResume();
	}
}
