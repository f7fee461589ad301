/*
 * Shows one scan group as a draggable list of pages and lets the user reorder, delete, rename, add
 * or share pages, then save the group or turn it into a PDF. onCreate fills photoList from the
 * database or from intent extras, depending on which screen started it, and setupListView wraps
 * that list in a PreviewListAdapter. List gestures and menu actions change the list and raise
 * editScan, isSave or isEditPageChange. Leaving, saving, sharing and PDF export compare those
 * flags and the stored page count, and where an account and a network exist they run a
 * StorageCheckTask whose result picks cloud or device-only handling. Both kinds end in
 * savePdfFiles, which writes the page order to the database and copies the group folder, followed
 * by syncScan, which sends a message and may start an UploadTask; groupName, groupId and the path
 * fields are shared state that a rename broadcast and the save steps change while the screen is
 * open.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.adapter.PreviewListAdapter;
import com.obmemex.bizproductivitytool.beans.Photo;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.beans.ScanItem;
import com.obmemex.bizproductivitytool.cloudlogin.RenameTask;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckListener;
import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.cloudlogin.UploadTask;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanPreviewRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.pdf.PdfCreateTask;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DialogHelper;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.ShareUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself listens for page taps, where onItemClick opens one page, and for the bottom
 * tab group, where onCheckedChanged adds pages or opens browsing.
 */
public class ScanPreviewActivity extends Activity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private LinearLayout listLayout;
	
	/**
	 * Raw list of ScanItem pages in display order. onCreate assigns it and the adapter is built
	 * over it. Every save, every count check and every hand-off to another screen converts it with
	 * convertScanPreviewToPhotoRowItem.
	 */
	ArrayList photoList;
	PreviewListAdapter adapter;
	/**
	 * Name of the PDF being created: groupName plus ".pdf", passed through renameFileIfExistence.
	 * It is set again on every share or export.
	 */
	String pdfPath;
	
	// for Database
	private ScanPreviewRowItemListService scanDatabase = null;
	PdfRowItemListService fileNameHelper = null;
	/**
	 * Dialog shown while a rename runs. initProcessingDialog creates it on first use, and the
	 * rename broadcast receiver dismisses it.
	 */
	ProgressDialog processingDialog = null;
	/**
	 * Progress dialog for save, share and export. showProgress replaces it on each call, so later
	 * dismiss calls act only on the most recent one.
	 */
	ProgressDialog progressDialog;
	
	// for layout
	private ActionBar actionBar;
	private RadioGroup mainTab;
	MenuItem titleMenuItem = null;
	MenuItem saveMenuItem;
	private MenuItem emptyMenuItem;
	private DisplayMetrics displayMetrics;
	
	// for storage path
	String cachePath = "";
	String groupName = "";
	/**
	 * Zero for a group that is not stored yet. After a save, savePdfFiles fills it in when the
	 * group can be found by name, and syncScan sends "NEW" or "Modify" depending on it.
	 */
	long groupId = 0;
	
	/**
	 * Stays 0 until the page order or content is edited. drop sets it to 1, and it also arrives as
	 * the edit_scan extra. saveAndFinish, exportDocument and the back handlers treat any non-zero
	 * value as a change.
	 */
	int editScan = 0;
	
	/**
	 * 1 when the IS_DEFAULT_APTH extra asks for the default path. It then selects buildDefaultPath
	 * over buildTypePath and enables the folder move in savePdfFiles and the clean-up in
	 * saveAndFinish.
	 */
	int defaultPathFlag = 0;
	private String defaultPath="";
	
	/**
	 * Controls receiver registration across onResume and onPause and is true while the receiver is
	 * registered. It is set to false just before starting another screen or leaving, so that
	 * onPause unregisters and the next onResume registers again.
	 */
	boolean navigating = false;
	
	AlertDialog itemDialog = null;
	boolean itemClickBlocked = false;
	
	/**
	 * Account name from CloudUtil, passed as the last argument to UploadTask and RenameTask.
	 */
	String rootPath;
	
	/**
	 * Set when a page delete or a device-only save has already stored the group in this session.
	 * It goes out to child screens and comes back as an extra, and saveAndFinish and
	 * exportDocument count it as a change.
	 */
	boolean isSave = false;
	boolean isEditPageChange = false;
	boolean isCloudSave, isCloudUpload, isDefault;
	/**
	 * Only passed through: read from the havedCopy extra and forwarded to each screen started from
	 * here.
	 */
	private boolean havedCopy = false;
	
	/**
	 * Reorders by removing the dragged item and inserting it at the drop index. A drop on the
	 * starting position returns early, so editScan only becomes 1 when the order really changes.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				ScanItem item = (ScanItem) adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				editScan = 1;
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Swipe removal is handed to DeletePageListener with the removed index.
	 */
	DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			new DeletePageListener(ScanPreviewActivity.this).remove(which);
		}
	};
	
	/**
	 * A long press opens the delete/share menu for that page. Returning true marks the long press
	 * as handled, so no normal click is delivered for it.
	 */
	private AdapterView.OnItemLongClickListener longClickListener
    = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showItemMenu(position);
            return true;
        }   
    };

    /**
     * Drag-scroll speed from the value w that the list passes in. Above 0.8 the speed is the item
     * count divided by 0.001, so 12 pages give 12000. Otherwise it grows linearly, so w = 0.5
     * gives 5.0.
     */
    private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.8f) {
                // Traverse all views in a millisecond
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };
	
	
    // After RenameTask renamed the stored group, the working copy and the page paths follow it.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("SCAN_RENAME_STATUS_UPDATED".equals(action)){
				String newName = intent.getStringExtra(AppConstants.KEY_NEW_FILE_NAME);
				// Only a KEY_UPLOAD_RESULT other than -1 together with a new name renames anything
				// locally. A failed or empty result only closes the dialog and redraws.
				if(intent.getLongExtra(AppConstants.KEY_UPLOAD_RESULT, -1L) != -1L && newName != null){
					// The working folder is moved to the new name before the page paths are
					// rewritten to point into it.
					new File(cachePath + groupName).renameTo(new File(cachePath + newName));
					// Runs while groupName still holds the old name, which is the text being
					// replaced. Assigning groupName first would make the replace a no-op.
					replaceInPhotoNames(groupName, newName);
					groupName = newName;
				}
				if(processingDialog != null){
					processingDialog.dismiss();
				}
				// Rebuilds the adapter and the action bar title so the new name and count appear.
				// This also runs when the rename failed.
				setupListView();
			}
		}
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanpreview);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mainTab = (RadioGroup)findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);
        
        listLayout = (LinearLayout)findViewById(R.id.scan_prev_list_layout);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        // The list area gets 75% of the screen height, so 1920 pixels give 1440. The
        // multiplication comes first, so integer division loses no more than the final fraction.
        params.height = 75 *  displayMetrics.heightPixels /100;
        listLayout.setLayoutParams(params);
        // init the Database
        scanDatabase = new ScanPreviewRowItemListService(this);
        fileNameHelper = new PdfRowItemListService(this);
        getBaseContext();
        
        // set up the action bar
    	actionBar = getActionBar();
        
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setDisplayShowTitleEnabled(false);
    	
        // initialize the PDF library
 		Global.a(ScanPreviewActivity.this);

        // These extras mirror what onItemClick and onCheckedChanged put into their intents, so
        // state survives a trip through child screens. groupName has no default and must be
        // supplied, because the menu code calls trim on it.
        defaultPathFlag = getIntent().getIntExtra("IS_DEFAULT_APTH", 0);
        editScan = getIntent().getIntExtra("edit_scan", 0);
        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getLongExtra("groupId", 0);
        isSave = getIntent().getBooleanExtra("isSave", false);
        isEditPageChange = getIntent().getBooleanExtra("isEditPageChange", isEditPageChange);
        havedCopy = getIntent().getBooleanExtra("havedCopy", false);
        // The flag only selects buildDefaultPath or buildTypePath. defaultPath is that base, and
        // cachePath is the same base plus a separator.
        if(defaultPathFlag == 1){
        	StorageUtil.setAppContext(this);
        	defaultPath = StorageUtil.buildDefaultPath(111);
        	cachePath = StorageUtil.buildDefaultPath(111) + AppConstants.PATH_SEPARATOR;
        }else{
        	StorageUtil.setAppContext(this);
            defaultPath = StorageUtil.buildTypePath(111);
        	cachePath = StorageUtil.buildTypePath(111) + AppConstants.PATH_SEPARATOR;
        }
        Logger.logDebugWithTag("Preview","-->groupName=" + groupName+",groupId="+groupId);
        // Built from the group name at creation. A later rename changes groupName but leaves
        // tempPath and thumbnailDir unchanged.
        tempPath = cachePath + groupName + AppConstants.TEMP_DIR_SUFFIX;
        // ImageCropper writes the cropped pages here.
        thumbnailDir = cachePath + groupName + AppConstants.CROP_FOLDER;
        
		// The screen must be started for a result: getCallingActivity returns null otherwise, and
		// this log line and the branches below dereference it.
		Logger.logError("BizProductivityTools", "ScanPreviewActivity, onCreate, from activity=" + getCallingActivity().getClassName());
		// From the main list, the pages are loaded from the database by cache path, group name and
		// group id.
		if(ScanToCloudMainActivity.class.getName().equals(getCallingActivity().getClassName())){
			if(scanDatabase == null)
				scanDatabase = new ScanPreviewRowItemListService(this);
			photoList = scanDatabase.getScanPreviewByGroupName(cachePath, groupName,groupId);
		} else if(ScanToCloudCameraPreviewActivity.class.getName().equals(getCallingActivity().getClassName())){
			// From the camera preview, earlier pages arrive as photoRowItems. Newly taken photos
			// arrive separately in photoList, and their image paths are handed to
			// ScanPreviewBitmapTask.
			ArrayList<Photo> photolist = this.getIntent().getParcelableArrayListExtra("photoList");
			ArrayList<PhotoRowItem> photoRowItems = this.getIntent().getParcelableArrayListExtra("photoRowItems");
			if(photoRowItems != null){
				photoList = scanDatabase.convertPhotoRowItemToScanPreviewRowItem(photoRowItems);
			} else {
				photoList = new ArrayList<ScanItem>();
			}
			
			if(photolist != null && photolist.size()>0){
				ArrayList bitmaplist = new ArrayList();
				for(Photo photo : photolist){
					bitmaplist.add(photo.getImagePath());
				}
				ScanPreviewBitmapTask bitmapTask = new ScanPreviewBitmapTask(this);
				bitmapTask.execute(bitmaplist);
			}
		} else if(BrowseLocalScan.class.getName().equals(getCallingActivity().getClassName()) 
			|| BrowseCloudScan.class.getName().equals(getCallingActivity().getClassName())){
			ArrayList<Photo> photolist = this.getIntent().getParcelableArrayListExtra("photoList");
			ArrayList<PhotoRowItem> photoRowItems = this.getIntent().getParcelableArrayListExtra("photoRowItems");
			if(photoRowItems != null){
				photoList = scanDatabase.convertPhotoRowItemToScanPreviewRowItem(photoRowItems);
			} else { 
				photoList = new ArrayList<ScanItem>();
			}
			
			if(photolist != null && photolist.size()>0){
				ArrayList bitmaplist = new ArrayList();
				for(Photo photo : photolist){
					bitmaplist.add(photo.getImagePath());
				}
				ScanPreviewBitmapTask bitmapTask = new ScanPreviewBitmapTask(this);
				bitmapTask.execute(bitmaplist);
			}
		}else{
			// Any other caller must send photoRowItems. Without that extra photoList stays null,
			// and setupListView reads its size.
			ArrayList<PhotoRowItem> photoRowItems = this.getIntent().getParcelableArrayListExtra("photoRowItems");
			if(photoRowItems != null){
				photoList = scanDatabase.convertPhotoRowItemToScanPreviewRowItem(photoRowItems);
			} 
		}
		// Read after the branches; UploadTask and RenameTask receive it later.
		rootPath = CloudUtil.getAccountName(getApplicationContext());
		setupListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.process_image, menu);
        // Both items are kept so that onPrepareOptionsMenu and setupListView can change them
        // later. They are null until the menu has been created.
        emptyMenuItem = menu.findItem(R.id.empty_item_01);
        titleMenuItem = menu.findItem(R.id.scan_file_name);
        return super.onCreateOptionsMenu(menu);
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The title is the trimmed name plus the page count. If its measured width reaches 105,
    	// the name is cut to 9 characters and "..." is added, so "QuarterlyReport(4)" becomes
    	// "Quarterly...(4)", which is then measured again.
    	String title = groupName.trim()+"("+photoList.size()+")";
		String text = groupName.trim();
		int actionWidth = BitmapUtil.measureTextWidth(title.toLowerCase());
		int actionMax = 105;
		if(actionWidth >= actionMax){
			if(text.length() >= 9){
				text = text.substring(0, 9);
			}
			title = text + "..."+"("+photoList.size()+")";
			actionWidth = BitmapUtil.measureTextWidth(title.toLowerCase());
		}
		
		// The spacer item is shown only for a short title whose width lies between 15 and 60
		// inclusive.
		if(actionWidth >= 15 && actionWidth <= 60){
			emptyMenuItem.setVisible(true);
		} else{
			emptyMenuItem.setVisible(false);
		}
		titleMenuItem.setTitle(title);
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	boolean rtn = true;
    	// Converted for every menu item, although only the home case reads it.
    	ArrayList<PhotoRowItem> tmpphotoRowItems = scanDatabase.convertScanPreviewToPhotoRowItem(photoList);;
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Same test as onBackPressed: no edit flag and the same page count as stored for
        	// groupId go straight to saveAndFinish. With, say, 5 pages shown and 4 stored, the
        	// confirm dialog opens instead.
        	int cntAfterReorder = tmpphotoRowItems.size();
			int cnt = new FileInfoDao(this).countByScanGroupId(groupId);
			if(editScan == 0 && cntAfterReorder == cnt){
				navigating = false;
				saveAndFinish();
			}else{
				showSaveConfirmDialog();
			}
        	break;
        	
        case R.id.scan_file_name:
        	showRenameDialog(groupName, null);
        	break;

        // Share ends in exportDocument. Off Wi-Fi without roaming allowed the user gets a confirm dialog.
        // Otherwise storage is checked directly.
        case R.id.action_share:
        	Logger.logWarningWithTag("Preview", "doc share files here");
        	// The progress dialog goes up before any check, so each branch below that stops early
        	// has to dismiss it.
        	showProgress("Share");
        	// Without a current account the PDF is built at once as device-only, where true means
        	// no cloud memory.
        	if(CloudUtil.getCurrentAccountId(this) > 0){
        		if(NetworkUtils.isNetworkAvailable(this)){
					// On a mobile connection without roaming permission the user is asked first.
					// This happens only when checkNetworkOrShowDialog passes; otherwise the
					// storage check runs directly.
					if(NetworkUtils.checkNetworkOrShowDialog(this) && !NetworkUtils.isWifiConnected(this) && !NetworkUtils.isRoamingAllowed(this)){
						showShareConfirmDialog();
					}else{
						StorageCheckTask storageCheckTask = new StorageCheckTask(this, new StorageCheckListener() {
							@Override
							public void onPostExecute(String result) {
								// Result mapping used by every storage check in this class.
								// IS_ENOUGH_STORAGE_SPACE proceeds with cloud handling (false).
								// IS_NOT_ENOUGH_CLOUD_MEMORY and HAS_NO_CLOUD_STORAGE open a
								// dialog. Any other value, or null, dismisses the progress dialog
								// and proceeds device-only (true).
								if(result != null){
									if(result.equals(AppConstants.IS_ENOUGH_STORAGE_SPACE)){
										exportDocument(false);
									}else if(result.equals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY)){
										showNoCloudRetryDialog();
									}else if(result.equals(AppConstants.HAS_NO_CLOUD_STORAGE)){
										showNoCloudPromptDialog();
									}else{
										if(progressDialog != null && progressDialog.isShowing()){
									   		progressDialog.dismiss();
									    }
										exportDocument(true);
									}
								}else{
									if(progressDialog != null && progressDialog.isShowing()){
								   		progressDialog.dismiss();
								    }
									exportDocument(true);
								}
							}
							
						});
						storageCheckTask.execute();
					}
        		}else{
        			// With an account but no network, the dialog from showProgress is closed and
        			// the user is told there is no connection.
        			if(progressDialog != null){
      			   		progressDialog.dismiss();
      			    }
        			NetworkUtils.showNoConnectionDialog(this, null);
        		}
        	}else{
        		exportDocument(true);
        	}
        	break;
        	
        case R.id.action_export_pdf:
        	Logger.logWarningWithTag("Preview", "doc export pdf file here");
        	// Same flow as share, but it ends in shareDocument and uses showExportChoiceDialog for
        	// the mobile-data case.
        	showProgress("ToPDF");
        	if(CloudUtil.getCurrentAccountId(this) > 0){
        		if(NetworkUtils.isNetworkAvailable(this)){
        			if(NetworkUtils.checkNetworkOrShowDialog(this) && !NetworkUtils.isWifiConnected(this) && !NetworkUtils.isRoamingAllowed(this)){
						showExportChoiceDialog();
					}else{
						StorageCheckTask storageCheckTask = new StorageCheckTask(this, new StorageCheckListener() {
							@Override
							public void onPostExecute(String result) {
								if(result != null){
									if(result.equals(AppConstants.IS_ENOUGH_STORAGE_SPACE)){
										shareDocument(false);
									}else if(result.equals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY)){
										showNoCloudRetryDialog();
									}else if(result.equals(AppConstants.HAS_NO_CLOUD_STORAGE)){
										showNoCloudPromptDialog();
									}else{
										if(progressDialog != null && progressDialog.isShowing()){
									   		progressDialog.dismiss();
									    }
										shareDocument(true);
									}
								}else{
									if(progressDialog != null && progressDialog.isShowing()){
								   		progressDialog.dismiss();
								    }
									shareDocument(true);
								}
							}
							
						});
						storageCheckTask.execute();
					}
        		}else{
        			if(progressDialog != null){
      			   		progressDialog.dismiss();
      			    }
        			NetworkUtils.showNoConnectionDialog(this, null);
        		}
        	}else{
        		shareDocument(true);
        	}
        	break;
        
        case R.id.action_save_doc:
        	Logger.logWarningWithTag("Preview", "doc saving here");
        	// The item is kept and disabled while the save runs, so a second tap cannot start
        	// another save.
        	if(saveMenuItem == null){
        		saveMenuItem = item;
        	}
        	saveMenuItem.setEnabled(false);
        	
        	showProgress("Processing");
        	if(CloudUtil.getCurrentAccountId(this) > 0){
        		if(NetworkUtils.isNetworkAvailable(this)){
					if(NetworkUtils.checkNetworkOrShowDialog(this) && !NetworkUtils.isWifiConnected(this) && !NetworkUtils.isRoamingAllowed(this)){
						showSaveChoiceDialog();
					}else{
						StorageCheckTask storageCheckTask = new StorageCheckTask(this, new StorageCheckListener() {
							@Override
							public void onPostExecute(String result) {
								if(result != null){
									if(result.equals(AppConstants.IS_ENOUGH_STORAGE_SPACE)){
										// A cloud save is status 1 and a device-only save is
										// status 0; saveDocument passes status == 0 on as
										// isNoCloudMemory.
										saveDocument(1);
									}else if(result.equals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY)){
										showNoCloudRetryDialog();
									}else if(result.equals(AppConstants.HAS_NO_CLOUD_STORAGE)){
										showNoCloudPromptDialog();
									}else{
										if(progressDialog != null && progressDialog.isShowing()){
									   		progressDialog.dismiss();
									    }
										saveDocument(0);
									}
								}else{
									if(progressDialog != null && progressDialog.isShowing()){
								   		progressDialog.dismiss();
								    }
									saveDocument(0);
								}
							}
							
						});
						storageCheckTask.execute();
					}
        		}else{
        			// This no-network dialog belongs to this activity. Its OK opens wireless
        			// settings and finishes the screen.
        			showNoNetworkDialog(this, null);
        		}
        	}else{
        		// Without an account the save is delegated to ScanPreviewSaveTask with the string
        		// "true".
        		ScanPreviewSaveTask saveTask = new ScanPreviewSaveTask(this);
        		saveTask.execute(String.valueOf(true));
        	}
        	break;
        	
        default:
        	rtn = super.onMenuItemSelected(featureId, item);
        }
        
        return rtn;
    }

	/**
	 * Back uses the same save decision as the home button, after itemClickBlocked is cleared.
	 */
	@Override
	public void onBackPressed() {
		itemClickBlocked = false;
		ArrayList<PhotoRowItem> tmpphotoRowItems = scanDatabase.convertScanPreviewToPhotoRowItem(photoList);;
    	int cntAfterReorder = tmpphotoRowItems.size();
		int cnt = new FileInfoDao(this).countByScanGroupId(groupId);
		if(editScan == 0 && cntAfterReorder == cnt){
			navigating = false;
			saveAndFinish();
		}else{
			showSaveConfirmDialog();
		}
	}
    
    /**
     * Sends a SCAN message whenever any network is available: "NEW" for a group without an id
     * (groupId <= 0), "Modify" otherwise. The upload starts only with a current account and a
     * network, and isNoCloudMemory set to true skips it.
     */
    final void syncScan(boolean isNoCloudMemory){
		if(NetworkUtils.isNetworkAvailable(this)){
			if(groupId <= 0)
				new SendMessageTask(this).execute(
						"MobileOffice", "SCAN",
						"NEW", "NORMAL",
						"", "", "",
						"");
			else
				new SendMessageTask(this).execute(
						"MobileOffice", "SCAN",
						"Modify", "NORMAL",
						"", "", "",
						"");
		}
		
		// Every caller here runs savePdfFiles first, so a new group's groupId may already be
		// filled in by the time the message type above is chosen.
		if(CloudUtil.getCurrentAccountId(this) != 0 && NetworkUtils.isNetworkAvailable(this)){
			if(!isNoCloudMemory){
				new UploadTask(this).start(10001, groupName, rootPath);
			}
		}
	}
    
    /**
     * Writes the current page order to the database and copies the group folder to its final place.
     * isLogin is true only when no "account" value is stored in the preferences.
     */
    final void savePdfFiles(boolean isNoCloudMemory) {
    	// The folder move applies when the default path is used, the account id is not "0" and no
    	// "account" value is stored. currentPath is then the type path, and targetPath is the type
    	// path for a save or page change, or the working folder otherwise. In every other case
    	// currentPath is defaultPath and targetPath is cachePath.
    	int dirType = 111;
    	SharedPreferences agentPreferencs = getSharedPreferences("com.alrarex.cloudstorage", 0);
		String accessToken = agentPreferencs.getString("account",null);
		boolean isLogin = false;
		if(accessToken == null){
	    	isLogin = true;
	    }
    	
    	String currentPath = "";
    	String targetPath = "";
    	if(defaultPathFlag == 1 && !CloudUtil.getAccountId(this).equals("0") && isLogin){
    		currentPath = StorageUtil.buildTypePath(dirType);
    		if(isSave || isEditPageChange){
    		targetPath = StorageUtil.buildTypePath(dirType) + AppConstants.PATH_SEPARATOR;
    		}else{
    		targetPath = cachePath;
    		}
    	}else{
    		currentPath = defaultPath;
    		targetPath = cachePath;
    	}
    	
    	Date lastModifiedDate = new Date();
    	ArrayList<PhotoRowItem> rowItems = scanDatabase.convertScanPreviewToPhotoRowItem(photoList);
    	// Written against cachePath before the folders move. updateIntoDatabase then
    	// records the final path.
    	scanDatabase.updateGroupInfo(rowItems, cachePath, groupName, lastModifiedDate);
    	
    	// Clears the destination before the copy. It has to come first because oDir is this same
    	// path, so clearing afterwards would remove the fresh copy.
    	StorageUtil.deletePath(currentPath + groupName);
    	File iDir = new File(targetPath + groupName);
    	File oDir = new File(currentPath + groupName);
    	// With no pages left nothing is copied: the destination stays cleared while the database
    	// is still updated with an empty list.
    	if(adapter.getItems().size() > 0)
    		StorageUtil.copyRecursively(iDir, oDir);
    	// Status 3 is written only with an account, a network and cloud memory; otherwise the
    	// status is 0.
    	if(CloudUtil.getCurrentAccountId(this) != 0 && NetworkUtils.isNetworkAvailable(this) && !isNoCloudMemory){
    		scanDatabase.updateIntoDatabase(rowItems, currentPath, groupName, groupId, lastModifiedDate, 3);
    	}else{
    		scanDatabase.updateIntoDatabase(rowItems, currentPath, groupName, groupId, lastModifiedDate, 0);   
    	}
    	
    	// The working copy stays while this screen is open (a page delete saves and stays); the
    	// main screen clears the working folder. A new group takes the id it was stored under.
    	ScanGroupInfo stored = groupId == 0 ? new ScanRowItemListService(this).findScanGroupInfoByName(groupName) : null;
    	if(stored != null)
    		groupId = stored.getScanGroupId();
    	// After a folder move the default-path copies are removed, under the same condition that
    	// chose the move.
    	if(defaultPathFlag == 1 && !CloudUtil.getAccountId(this).equals("0") && isLogin){
    		StorageUtil.deletePath(defaultPath + groupName);
    		StorageUtil.deletePath(StorageUtil.buildDefaultPath(dirType) + AppConstants.PATH_SEPARATOR);
    	}
    }
    
    /**
     * Collects the transformed image paths of the current pages.
     */
    private ArrayList<String> getImagePaths() {
    	// Paths are taken from the transformed image path of each converted row in list order,
    	// which is the page order of the PDF.
    	ArrayList<String> paths = new ArrayList<String>();
		Logger.logDebugWithTag("BizProductivityTools", "groupname: " + groupName);
		Logger.logDebugWithTag("BizProductivityTools", "groupId: " + groupId);
		
    	ArrayList<PhotoRowItem> scanRowItems = scanDatabase.convertScanPreviewToPhotoRowItem(photoList);
		
    	if(scanRowItems != null){
    		for (PhotoRowItem scanItem : scanRowItems) {
    			paths.add(scanItem.getTransformedImagePath());
    		}
    	}
		
		for(String p:paths){
			Logger.logDebugWithTag("ScanPreview", "transformedImagePath="+p);
		}
		
        return paths;
    }
    
    /**
     * Rebuilds each page path under the folder the group is stored in, starting from the first occurrence of
     * groupName. For example, ".../cache/Report_tmp/1.jpg" with group "Report" becomes prefix +
     * "Report_tmp/1.jpg". Every path must contain groupName, because indexOf returns -1 otherwise
     * and substring throws.
     */
    private ArrayList<String> getPrefixedPaths() {
    	ArrayList<String> paths = new ArrayList<String>();
    	String prefix = "";
    	ArrayList<String> imagePaths = getImagePaths();
		Logger.logDebugWithTag("BizProductivityTools", "groupname: " + groupName);
		Logger.logDebugWithTag("BizProductivityTools", "groupId: " + groupId);
		
        SharedPreferences agentPreferencs = getSharedPreferences("com.alrarex.cloudstorage", 0);
        boolean isLogin = agentPreferencs.getString("account", null) == null;
        // A default-path group stays under defaultPath unless savePdfFiles moves it into the type path.
        if(defaultPathFlag == 1 && (CloudUtil.getAccountId(this).equals("0") || !isLogin)){
        	prefix = defaultPath;
        }else{
        	prefix = StorageUtil.buildTypePath(111);
        }
    	
		for(String imagePath:imagePaths){
			String suffix = imagePath.substring(imagePath.indexOf(groupName), imagePath.length());
			suffix = prefix + suffix;
			paths.add(suffix);
		}
        return paths;
    }
    
    /**
     * target and replacement are taken as literal text, so names containing '.', '(' or '$'
     * match and substitute exactly as written. Every occurrence in the path is replaced, not
     * just the file name.
     */
    final void replaceInPhotoNames(String target, String replacement){
    	// Renaming "Report" to "Q3" turns ".../Report/Report_1.jpg" into ".../Q3/Q3_1.jpg" and the
    	// name "Report_1.jpg" into "Q3_1.jpg". The size check skips an empty list.
    	if(photoList.size()>0){
    		for(ScanItem item:(ArrayList<ScanItem>) photoList){
    			String photoPath = item.getPhotoPath();
    			String replacedPath = photoPath.replace(target, replacement);
    			String photoName = item.getPhotoName();
    			String replacedName = photoName.replace(target, replacement);
    			item.setPhotoPath(replacedPath);
    			item.setPhotoName(replacedName);
    		}
    	}
    }
    
    /**
     * Recycles every page bitmap that is present and not yet recycled. It runs in onDestroy, after
     * which the pages can no longer be drawn.
     */
    private void recycleBitmaps(){
    	if(photoList.size()>0){
    		for(ScanItem item:(ArrayList<ScanItem>) photoList){
    			if(item.getBitmap() != null && !item.getBitmap().isRecycled()){
    				item.getBitmap().recycle();
    			}
    		}
    	}
    }
    
    /**
     * Only builds the dialog and leaves showing it to callers. It is not cancelable, so it stays
     * until the rename broadcast dismisses it.
     */
    final void initProcessingDialog() {
    	processingDialog = new ProgressDialog(ScanPreviewActivity.this);
    	processingDialog.setMessage(getResources().getString(R.string.progress_dialog_processing));
    	processingDialog.setIndeterminate(false);
    	processingDialog.setCancelable(false);
    }
    
    void showProgress(String type){
    	progressDialog = null;
    	progressDialog = new ProgressDialog(ScanPreviewActivity.this);
    	// With no pages the message is the delete text whatever the type. A type other than ToPDF,
    	// Share or Processing gets no message.
    	if(adapter.getItems().size() == 0){
    		progressDialog.setMessage(getResources().getString(R.string.delete_document));
    	}else{
    		
    		if(type.equals("ToPDF")){
    			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_convert_topdf));
    		}else if(type.equals("Share")){
    			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_preparing));
    		}else if(type.equals("Processing")){
    			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_processing));
    		}
    	}
    	progressDialog.setIndeterminate(false);
    	progressDialog.setCancelable(false);
    	progressDialog.show();	
    }
    
    
    /**
     * Leaves the screen, saving first when anything changed: isSave, isEditPageChange, an edit
     * (editScan) or a page count that differs from the database (a new scan or import). The
     * choice of save dialog depends on account, network, Wi-Fi and roaming.
     */
    final void saveAndFinish(){
    	// Even when nothing was edited, changed is true if, say, 3 pages are shown and 4 are
    	// stored for groupId.
    	boolean changed = isSave || isEditPageChange || editScan != 0
    			|| photoList.size() != new FileInfoDao(this).countByScanGroupId(groupId);
    	SharedPreferences agentPreferencs = getSharedPreferences("com.alrarex.cloudstorage", 0);
		String accessToken = agentPreferencs.getString("account",null);
		boolean isLogin = false;
		if(accessToken == null){
	    	isLogin = true;
	    }
    	String currentPath = "";
    	String targetPath = "";
    	int dirType = 111;
    	
    	Logger.logDebugWithTag("BizProductivityTools", " isDefaultPath [" + defaultPathFlag + "] loginAcclount [" + CloudUtil.getCurrentAccountId(this) + "]");
    	// Only this case points targetPath at the type path. targetPath is read only by the
    	// clean-up at the end.
    	if(defaultPathFlag == 1 && !CloudUtil.getAccountId(this).equals("0") && isLogin){
    		StorageUtil.buildTypePath(dirType);
    		targetPath = StorageUtil.buildTypePath(dirType) + AppConstants.PATH_SEPARATOR;
    	}else{
    		currentPath = defaultPath;
    		targetPath = cachePath;
    	}
    	
    	// With an account and a network, a change goes through the cloud flow; with no change the
    	// screen just navigates up.
    	if(CloudUtil.getCurrentAccountId(this) != 0 && NetworkUtils.isNetworkAvailable(this)){
	    	if(changed){
	    		// On mobile data without roaming permission, the user chooses in
	    		// showCloudSaveDialog and this method returns, so the clean-up below does not run
	    		// here.
	    		boolean isNetworkOk = NetworkUtils.checkNetworkOrShowDialog(this);
	    		if(isNetworkOk && !NetworkUtils.isWifiConnected(this) && !NetworkUtils.isRoamingAllowed(this)){
		    		showCloudSaveDialog();
		    		return;
		    	}else{
		    		showProgress("Processing");
		    		StorageCheckTask storageCheckTask = new StorageCheckTask(this, new StorageCheckListener() {
						@Override
						public void onPostExecute(String result) {
							
							if(result != null){
								if(result.equals(AppConstants.IS_ENOUGH_STORAGE_SPACE)){
									// Here a cloud save uses status 3, unlike the status 1 used by
									// the save menu.
									saveDocument(3);
								}else if(result.equals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY)){
									showNoCloudRetryDialog();
								}else if(result.equals(AppConstants.HAS_NO_CLOUD_STORAGE)){
									showNoCloudPromptDialog();
								}else{
									if(progressDialog != null && progressDialog.isShowing()){
								   		progressDialog.dismiss();
								    }
									saveDocument(0);
								}
							}else{
								if(progressDialog != null && progressDialog.isShowing()){
							   		progressDialog.dismiss();
							    }
								saveDocument(0);
							}
						}
						
					});
					storageCheckTask.execute();
					return;
		    	}
	    	}else{
	    		NavUtils.navigateUpFromSameTask(this);
	    	}
    	}else{
    		// Without an account or network, a change is saved device-only, and saveDocument
    		// navigates up; otherwise the screen simply leaves.
    		if(changed){
    			saveDocument(0);
    		}else{
    			NavUtils.navigateUpFromSameTask(this);
    		}
    	}
    	// Runs once the screen is left; a save that waits on a dialog or storage check returned
    	// above and leaves the pages to savePdfFiles.
    	if(defaultPathFlag == 1 && !CloudUtil.getAccountId(this).equals("0") && (isSave || isEditPageChange) && isLogin){
    		// Reached only on the synchronous paths. With flag 1, an account id such as "5", no
    		// "account" value and isSave set, it clears targetPath + groupName and the
    		// default-path copies. In every other case it clears cachePath + groupName.
    		StorageUtil.deletePath(targetPath + groupName);
    	}else{
    		StorageUtil.deletePath(cachePath + groupName);
    	}
    	
    	if(defaultPathFlag == 1 && !CloudUtil.getAccountId(this).equals("0") && (isSave || isEditPageChange) && isLogin){
    		StorageUtil.deletePath(defaultPath + groupName);
    		StorageUtil.deletePath(StorageUtil.buildDefaultPath(dirType) + AppConstants.PATH_SEPARATOR);
    	}
    }
    
    /**
     * Status 0 saves on the device only. Any other status (1 or 3, a cloud save) stores the group
     * for upload and starts the upload. The screen always navigates up afterwards.
     */
    void saveDocument(int status){
    	// The database service is created again if onDestroy has already cleared it.
    	Logger.logDebugWithTag("BizProductivityTools", " isDefaultPath [" + defaultPathFlag + "] loginAcclount [" + CloudUtil.getCurrentAccountId(this) + "]");
    	
    	if(scanDatabase == null)
    		scanDatabase = new ScanPreviewRowItemListService(this);
    	// savePdfFiles runs before syncScan so that the message and the upload see the stored
    	// group and its id.
    	savePdfFiles(status == 0);
    	syncScan(status == 0);
    	
    	// The dialog is dismissed and cleared before navigating up.
    	if(progressDialog != null && progressDialog.isShowing()){
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	
    	NavUtils.navigateUpFromSameTask(this);

    }
    
    /**
     * Saves the group, then builds a PDF from the stored page paths, with isNoCloudMemory passed
     * to savePdfFiles and syncScan. It is reached from the export PDF menu and from
     * showExportChoiceDialog.
     */
    public void shareDocument(boolean isNoCloudMemory){
        // Paths are computed from the stored-folder prefix before the save, so they name where
        // savePdfFiles places the pages.
        ArrayList<String> bitmapPaths = getPrefixedPaths();
        String tmpPdfPath = StorageUtil.buildTypePath(222);
        // The PDF folder is created only when storage is mounted.
        if(StorageUtil.isStorageMounted()){
        	StorageUtil.createDirectories(tmpPdfPath);
        }
        // With no pages, nothing is saved and no PDF is created.
        if(bitmapPaths != null && bitmapPaths.size() > 0){
        	// check duplicated PDF name
        	pdfPath = groupName + ".pdf";
        	pdfPath = fileNameHelper.renameFileIfExistence(pdfPath);
        	savePdfFiles(isNoCloudMemory);
        	/*
        	 * Upload pdf to cloud storage if account is available
        	 */
            syncScan(isNoCloudMemory);
            
            PdfCreateTask pdfCreateTask = new PdfCreateTask(this, pdfPath, bitmapPaths, false);
			// Records the PDF in the PDF list and opens it there.
			pdfCreateTask.setListener(new PdfEditSaveCallback(this));
			pdfCreateTask.execute();
        }
    }
    
    /**
     * Like shareDocument, but it saves only when something changed, so sharing an unchanged group
     * leaves the database and folders alone. The PDF then goes to PdfShareSaveCallback.
     */
    public void exportDocument(boolean isNoCloudMemory){
        ArrayList<String> bitmapPaths = getPrefixedPaths();
        String tmpPdfPath = StorageUtil.buildTypePath(222);
        if(StorageUtil.isStorageMounted()){
        	StorageUtil.createDirectories(tmpPdfPath);
        }
        if(bitmapPaths != null && bitmapPaths.size() > 0){
        	pdfPath = groupName + ".pdf";
        	pdfPath = fileNameHelper.renameFileIfExistence(pdfPath);
			ArrayList<PhotoRowItem> rowItems = scanDatabase.convertScanPreviewToPhotoRowItem(photoList);
    		int size = rowItems.size();
    		int cnt = new FileInfoDao(this).countByScanGroupId(groupId);
        	// Same change test as saveAndFinish: any flag, or a page count that differs from the
        	// stored count, for example 6 shown and 5 stored.
        	if(isSave || isEditPageChange || editScan != 0 || size!=cnt){
	        	savePdfFiles(isNoCloudMemory);
	        	/*
	        	 * Upload pdf to cloud storage if account is available
	        	 */
	            syncScan(isNoCloudMemory);
        	}
			PdfCreateTask pdfCreateTask = new PdfCreateTask(this, pdfPath, bitmapPaths, false);
			// Shares the PDF and records it in the PDF list (uploaded when signed in with cloud
			// memory). The screen stays, since the callback needs it.
			pdfCreateTask.setListener(new PdfShareSaveCallback(this, isNoCloudMemory));
			pdfCreateTask.execute();
        }
    }
    
    /**
     * Always returns true; the rename itself happens in the OK handler.
     */
    boolean showRenameDialog(String title, String errorMsg){
    	boolean rtn = true;
        
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.dialog_title_rename));
        
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        // Names longer than 25 characters cannot be entered in the field.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) } );
        input.setPadding(10, 20, 10, 20);
        input.setText(title);
        alert.setView(input);
        alert.setMessage(errorMsg);
        alert.setCancelable(true);
        
        alert.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		String value = input.getText().toString();
        		// The processing dialog is created here on first use, since the broadcast receiver
        		// dismisses it once the rename is done.
        		if(processingDialog == null)
            		initProcessingDialog();
        		if(processingDialog != null && value != null && !value.isEmpty()){
        			
        			// A rejected name reopens this dialog with the typed text and an error
        			// message, so the user can correct it.
        			if(NetworkUtils.isGarbledChars(value)){
        				showRenameDialog(value, getResources().getString(R.string.filename_invalid));
        			}else{
        				// Renames the stored group (RenameTask) or, for a new one, its folder, then
        				// the page paths and names.
        				new RenameClickListener(ScanPreviewActivity.this, input).onClick(dialog, whichButton);
            		}
        		}else{
    				// An empty name only closes the processing dialog, and the group keeps its
    				// name.
    				if(processingDialog != null){
    					processingDialog.dismiss();
    				}
        		}
        		
        	}
        	
        });

        alert.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		// Canceled.
        	}
        });

        alert.show();
        
        return rtn;
    }
    
    /**
     * Builds a two-entry list dialog for one page: index 0 deletes it and index 1 shares its
     * image. The page is captured when the menu opens, so later list changes do not change which
     * page is acted on.
     */
    void showItemMenu(final int position){
    	final ScanItem cuItem = (ScanItem)adapter.getItem(position);
    	
    	LinearLayout layout = new LinearLayout(this);
    	layout.setLayoutParams(new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        ListView listview = new ListView(this);
        listview.setFadingEdgeLength(0);
        
        List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
        Map<String,String> item=new HashMap<String,String>(); 
        item.put("item", getResources().getString(R.string.dialog_note_Delete));
        lists.add(item);
        Map<String,String> item1=new HashMap<String,String>(); 
        item1.put("item", getResources().getString(R.string.dialog_note_share));
        lists.add(item1);
        SimpleAdapter adapter2 = new SimpleAdapter(this, lists,R.layout.custom_dialog_listview,
        		new String[]{"item"},new int[]{R.id.tv});
        listview.setAdapter(adapter2);
      
        layout.addView(listview);
        
        
        AlertDialog.Builder Builder=new AlertDialog.Builder(this);
        
        itemDialog = Builder.setView(layout).create();
        itemDialog.setCanceledOnTouchOutside(false);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
        	public void onItemClick(AdapterView<?> parent, View view,  
        			int which, long id) {
        		
        		switch(which){
        		case 0:
        			itemDialog.dismiss();
        			adapter.remove(cuItem);
        			// With pages left, the group may be saved at once as device-only
        			// (savePdfFiles(true), syncScan(true)), and isSave records that.
        			if(adapter.getItems().size() > 0){
        				boolean isNetworkOk = NetworkUtils.checkNetworkOrShowDialog(ScanPreviewActivity.this);
        				// With an account, saving happens when off Wi-Fi, when roaming is allowed,
        				// or when the network check fails. Otherwise (on Wi-Fi with roaming not
        				// allowed and the network OK, or with no account) it saves only when
        				// isEditPageChange is false.
        				if((!NetworkUtils.isWifiConnected(ScanPreviewActivity.this) || NetworkUtils.isRoamingAllowed(ScanPreviewActivity.this) || !isNetworkOk)&&(CloudUtil.getCurrentAccountId(ScanPreviewActivity.this) > 0)){
        					savePdfFiles(true);
	            			syncScan(true);
	            			isSave = true;
        				}else{
        					if(!isEditPageChange){
        						savePdfFiles(true);
    	            			syncScan(true);
    	            			isSave = true;
        					}
        	        	}	
        			}else{
            			// The last page was removed: only its bitmap is recycled, and nothing is
            			// saved here.
            			if(cuItem.getBitmap()!=null && !cuItem.getBitmap().isRecycled()){
            				cuItem.getBitmap().recycle();
            			}
        			}

        			// When isEditPageChange is set and pages remain, the user is asked whether to
        			// save and leave.
        			if(adapter.getItems().size() > 0){
        				if(isEditPageChange){
        					showSaveConfirmDialog();
        				}
        			}
        			break;
        		case 1:
        			Logger.logWarningWithTag("Preview", "single doc share file here");
        			itemDialog.dismiss();
        			// Shares the single page by its photo name through ShareUtils.
        			ShareUtils.shareImage(cuItem.getPhotoName(), ScanPreviewActivity.this);
        			break;

        		default:
        			Logger.logDebugWithTag("AlertDialog", "nothing here");
        		} 
        	}
        }); 
        
        itemDialog.show();
    	
    }
    
	@Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Unregisters even if onPause already did, then frees the bitmaps, drops the references and
     * swaps in an empty layout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause leaves the receiver registered while navigating is set.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        // recycleBitmaps reads photoList, so it runs before the other fields are cleared.
        recycleBitmaps();
        scanDatabase = null;
        fileNameHelper = null;
        processingDialog = null;
        actionBar = null;
        adapter = null;
		mainTab = null;
		titleMenuItem = null;
		saveMenuItem = null;
		displayMetrics = null;
		emptyMenuItem = null;
		listLayout = null;
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		setContentView(R.layout.activity_null);
    }

    /**
     * Registers once per cycle: navigating stays true while the receiver is registered, so a
     * second onResume does not register it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!navigating){
	        navigating = true;
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("SCAN_RENAME_STATUS_UPDATED");
	        LocalBroadcastManager.getInstance(ScanPreviewActivity.this).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * The receiver stays registered while navigating is true, so a rename result that arrives
     * while the screen is only paused is still handled. Leaving sets navigating to false first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(!navigating){
        	LocalBroadcastManager.getInstance(ScanPreviewActivity.this).unregisterReceiver(broadcastReceiver);
        }
    }

	/**
	 * While itemClickBlocked is set and the item menu is open, taps are ignored.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(itemClickBlocked && itemDialog.isShowing()){
		}else{
		
		ScanItem item = (ScanItem)adapter.getItem(position);
		// Both the photo path and the photo name must exist as files before the page opens;
		// otherwise a toast is shown.
		if(StorageUtil.fileExists(item.getPhotoPath()) && StorageUtil.fileExists(item.getPhotoName())){
			
			Photo p = new Photo(item.getPhotoPath(), item.getPhotoName());
			ArrayList<Photo> photos = new ArrayList<Photo>();
			photos.add(p);
			// put Photo list to the Intent
			Logger.logDebugWithTag("Preview","-->photo size="+photos.size());
			 
			// Cleared before the child screen starts, so onPause unregisters the receiver.
			navigating = false;
			Intent intent = new Intent(ScanPreviewActivity.this, ChoppedImagePreviewActivity.class);
			intent.putParcelableArrayListExtra("individualPhoto", photos);
			intent.putExtra("groupName", groupName);
			intent.putExtra("groupId", groupId);
			intent.putExtra("edit_scan", editScan);
			intent.putExtra("IS_DEFAULT_APTH", defaultPathFlag);
			// Along with the single Photo, the child gets the whole page list and the tapped
			// position, using the same keys onCreate reads.
			ArrayList<PhotoRowItem> photoRowItems = scanDatabase.convertScanPreviewToPhotoRowItem(photoList);
			intent.putParcelableArrayListExtra("photoRowItems", photoRowItems);
			intent.putExtra("currentPosition", position);
			intent.putExtra("isSave", isSave);
			intent.putExtra("isEditPageChange", isEditPageChange);
			intent.putExtra("havedCopy", havedCopy);
			startActivity(intent);
		}else{
			// file not found
			Toast.makeText(this, "file not found",Toast.LENGTH_LONG).show();
		}
		}
	}
    
    /**
     * Called from onCreate and after a rename. Each call builds a new adapter over photoList and
     * reattaches all list listeners.
     */
    public void setupListView(){
    	// Repeats the title rule of onPrepareOptionsMenu once the menu exists. Before the menu is
    	// created, only the action bar title is set.
    	if(titleMenuItem != null){
			String title = groupName.trim()+"("+photoList.size()+")";
			String text = groupName.trim();
			int actionWidth = BitmapUtil.measureTextWidth(title.toLowerCase());
			int actionMax = 105;
			if(actionWidth >= actionMax){
				if(text.length() >= 9){
					text = text.substring(0, 9);
				}
				title = text + "..."+"("+photoList.size()+")";
				actionWidth = BitmapUtil.measureTextWidth(title.toLowerCase());
			}
			
			if(actionWidth >= 15 && actionWidth <= 60){
				emptyMenuItem.setVisible(true);
			} else{
				emptyMenuItem.setVisible(false);
			}
			titleMenuItem.setTitle(title);
		}
      // The action bar title is the untrimmed name plus the count, for example "Report(4)".
      actionBar.setTitle(groupName+"("+photoList.size()+")");
      
    	DragSortListView list = (DragSortListView) findViewById(R.id.list);
        list.setDropListener(dropListener);
        list.setDragScrollProfile(dragScrollProfile);
        list.setRemoveListener(removeListener);
        list.setOnItemLongClickListener(longClickListener);
        adapter = new PreviewListAdapter(this, photoList);
    	list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        list.setOnItemClickListener(this);
    }
    

	/**
	 * Closes the progress dialog first. OK opens wireless settings and finishes this screen
	 * without saving, and Cancel only closes the dialog.
	 */
	public void showNoNetworkDialog(Context context, final Dialog dialog) {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
		localBuilder.setTitle(context.getResources().getString(R.string.no_connection_network_dialog_title));
		localBuilder.setMessage(context.getResources().getString(R.string.no_connection_network_dialog_continue_msg));
		localBuilder.setCancelable(true);
		localBuilder.setPositiveButton(context.getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				Intent localIntent = new Intent("android.settings.WIRELESS_SETTINGS");
				startActivity(localIntent);
				navigating = false;
				finish();
			}
		});
		localBuilder.setNegativeButton(context.getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				paramDialogInterface.cancel();
			}
		});
		localBuilder.show();
	}
	
	/**
	 * Working temp folder path, built in onCreate from cachePath, groupName and TEMP_DIR_SUFFIX.
	 */
	String tempPath = "";
	String thumbnailDir;

	/**
	 * OK saves as needed and leaves, No leaves without saving, and the neutral Cancel keeps the
	 * screen open. Both leaving buttons clear navigating first.
	 */
	public void showSaveConfirmDialog(){
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setTitle(getResources().getString(R.string.dialog_title_save_document));
		localBuilder.setMessage(getResources().getString(R.string.dialog_msg_save_document));

		localBuilder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				navigating = false;
				saveAndFinish();
			}
		});
		localBuilder.setNeutralButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				
			}
		});
		localBuilder.setNegativeButton(getResources().getString(R.string.dialog_note_No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				navigating = false;
				NavUtils.navigateUpFromSameTask(ScanPreviewActivity.this);
			}
		});
		localBuilder.show();
	}
	
	/**
     * create the dialog, let user choose local or cloud
     */
    final void showSaveChoiceDialog(){
    	// Shown from the save menu when on mobile data without roaming permission.
    	if(progressDialog != null)
    		progressDialog.dismiss();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_save_to_cloud), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The cloud choice runs the storage check and saves with status 1 when there is
            	// enough space, or with status 0 for an unknown or null result.
            	StorageCheckTask storageCheckTask = new StorageCheckTask(ScanPreviewActivity.this, new StorageCheckListener() {
					@Override
					public void onPostExecute(String result) {
						if(result != null){
							if(result.equals(AppConstants.IS_ENOUGH_STORAGE_SPACE)){
								saveDocument(1);
							}else if(result.equals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY)){
								showNoCloudRetryDialog();
							}else if (result.equals(AppConstants.HAS_NO_CLOUD_STORAGE)){
								showNoCloudPromptDialog();
							}else{
								if(progressDialog != null && progressDialog.isShowing()){
							   		progressDialog.dismiss();
							    }
								saveDocument(0);
							}
						}else{
							if(progressDialog != null && progressDialog.isShowing()){
						   		progressDialog.dismiss();
						    }
							saveDocument(0);
						}
					}
					
				});
				storageCheckTask.execute();
            }
        });

        builder.setNeutralButton(getResources().getString(R.string.dialog_note_save_to_local), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The device-only choice saves directly, without going through saveDocument, and
            	// then navigates up.
            	savePdfFiles(true);
            	syncScan(true);
            	isSave = true;
            	if(progressDialog != null && progressDialog.isShowing()){
            		progressDialog.dismiss();
            		progressDialog = null;
            	}
            	NavUtils.navigateUpFromSameTask(ScanPreviewActivity.this);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(progressDialog != null && progressDialog.isShowing()){
            		progressDialog.dismiss();
            	}
            }
        });
        builder.show();
    }

    /**
     * Reached from saveAndFinish. Its cloud choice saves with status 1 without a storage check.
     */
    private void showCloudSaveDialog(){
    	if(progressDialog != null)
    		progressDialog.dismiss();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_save_to_cloud), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	saveDocument(1);
            }
        });

        // The local choice saves on the device without upload.
        builder.setNegativeButton(getResources().getString(R.string.dialog_note_save_to_local), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	saveDocument(0);
            }
        });
        builder.show();
    }

    /**
     * OK runs the storage check and exports. The progress dialog was dismissed before this dialog
     * appeared, so the export runs without it.
     */
    private void showShareConfirmDialog(){
    	if(progressDialog != null){
			progressDialog.dismiss();
		}
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	StorageCheckTask storageCheckTask = new StorageCheckTask(ScanPreviewActivity.this, new StorageCheckListener() {
					@Override
					public void onPostExecute(String result) {
						if(result != null){
							if(result.equals(AppConstants.IS_ENOUGH_STORAGE_SPACE)){
								exportDocument(false);
							}else if(result.equals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY)){
								showNoCloudRetryDialog();
							}else if (result.equals(AppConstants.HAS_NO_CLOUD_STORAGE)){
								showNoCloudPromptDialog();
							}else{
								exportDocument(true);
							}
						}else{
							exportDocument(true);
						}
					}
					
				});
				storageCheckTask.execute();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(progressDialog != null && progressDialog.isShowing()){
            		progressDialog.dismiss();
            	}
            }
        });
        builder.show();
    }

    /**
     * Both the cloud and the device choice run a storage check with the same result mapping.
     */
    private void showExportChoiceDialog(){
    	if(progressDialog != null){
			progressDialog.dismiss();
		}
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_save_to_cloud), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	StorageCheckTask storageCheckTask = new StorageCheckTask(ScanPreviewActivity.this, new StorageCheckListener() {
					@Override
					public void onPostExecute(String result) {
						if(result != null){
							if(result.equals(AppConstants.IS_ENOUGH_STORAGE_SPACE)){
								shareDocument(false);
							}else if(result.equals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY)){
								showNoCloudRetryDialog();
							}else if (result.equals(AppConstants.HAS_NO_CLOUD_STORAGE)){
								showNoCloudPromptDialog();
							}else{
								shareDocument(true);
							}
						}else{
							shareDocument(true);
						}
					}
					
				});
				storageCheckTask.execute();
            }
        });

        builder.setNeutralButton(getResources().getString(R.string.dialog_note_save_to_local), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	StorageCheckTask storageCheckTask = new StorageCheckTask(ScanPreviewActivity.this, new StorageCheckListener() {
					@Override
					public void onPostExecute(String result) {
						if(result != null){
							if(result.equals(AppConstants.IS_ENOUGH_STORAGE_SPACE)){
								shareDocument(false);
							}else if(result.equals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY)){
								showNoCloudRetryDialog();
							}else if (result.equals(AppConstants.HAS_NO_CLOUD_STORAGE)){
								showNoCloudPromptDialog();
							}else{
								if(progressDialog != null && progressDialog.isShowing()){
							   		progressDialog.dismiss();
							    }
								shareDocument(true);
							}
						}else{
							if(progressDialog != null && progressDialog.isShowing()){
						   		progressDialog.dismiss();
						    }
							shareDocument(true);
						}
					}
					
				});
				storageCheckTask.execute();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(progressDialog != null && progressDialog.isShowing()){
            		progressDialog.dismiss();
            	}
            }
        });
        builder.show();
    }

    /**
     * Asks before continuing on mobile data; OK only brings up the progress dialog for the given
     * type.
     */
    private void showRoamingConfirmDialog(final String type){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	showProgress(type);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(progressDialog != null && progressDialog.isShowing()){
            		progressDialog.dismiss();
            	}
            }
        });
        builder.show();
    }
    
    /**
     * Asks before renaming a stored group over the network; OK hands the rename to RenameTask,
     * as RenameClickListener does without asking.
     */
    final void showRoamingDialog(final String newName){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The rename needs at least one SCANCROP record for the group, and the first
            	// record's status is passed on. With no record, OK does nothing.
            	ArrayList<FileInfo> infoList = new FileInfoDao(ScanPreviewActivity.this).findByScanGroupIdAndFunction(groupId, "SCANCROP");
            	if(infoList.size() > 0){
            		new RenameTask(ScanPreviewActivity.this).start(groupName, newName, groupId, infoList.get(0).getStatus(), 10001, rootPath);
            		initProcessingDialog();
            		processingDialog.show();
            	}
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), null);
        builder.show();
    }

    /**
     * The three no-cloud dialogs share title, message and actions. OK saves device-only and sets
     * isSave but stays on this screen; Cancel only closes the progress dialog.
     */
    final void showNoCloudMemoryDialog(){
    	if(progressDialog != null){
			progressDialog.dismiss();
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.no_cloud_memory_dialog_title));
		builder.setMessage(getResources().getString(R.string.no_cloud_memory_and_save_dialog_msg));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				savePdfFiles(true);
    			syncScan(true);
    			isSave = true;
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		});
		builder.show();
	}
    
    /**
     * Opened when a storage check reports IS_NOT_ENOUGH_CLOUD_MEMORY.
     */
    final void showNoCloudRetryDialog(){
    	if(progressDialog != null){
			progressDialog.dismiss();
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.no_cloud_memory_dialog_title));
		builder.setMessage(getResources().getString(R.string.no_cloud_memory_and_save_dialog_msg));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
        		savePdfFiles(true);
    			syncScan(true);
    			isSave = true;
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		});
		builder.show();
	}
    
    /**
     * Opened when a storage check reports HAS_NO_CLOUD_STORAGE.
     */
    final void showNoCloudPromptDialog(){
    	if(progressDialog != null){
			progressDialog.dismiss();
		}
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.no_cloud_memory_dialog_title));
		builder.setMessage(getResources().getString(R.string.no_cloud_memory_and_save_dialog_msg));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
        		savePdfFiles(true);
    			syncScan(true);
    			isSave = true;
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The tab group acts as two buttons. Each case starts a screen and then calls clearCheck,
	 * which calls this listener again with -1 and lands in default.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		ArrayList<PhotoRowItem> photoRowItems = scanDatabase.convertScanPreviewToPhotoRowItem(photoList);
    	switch (checkedId) {
			case R.id.action_add_page:
				// Adding pages needs enough internal memory; otherwise a dialog is shown and
				// nothing starts.
				if(StorageUtil.hasEnoughInternalMemory()){
					navigating = false;
					Intent intent = new Intent(ScanPreviewActivity.this, ScanToCloudCameraPreviewActivity.class);
					intent.putExtra("groupName", groupName);
					intent.putExtra("groupId", groupId);
					intent.putExtra("IS_DEFAULT_APTH", defaultPathFlag);
					intent.putParcelableArrayListExtra("photoRowItems", photoRowItems);
					intent.putExtra("isSave", isSave);
					intent.putExtra("isEditPageChange", isEditPageChange);
					intent.putExtra("havedCopy", havedCopy);
					startActivity(intent);
				}else{
					DialogHelper.showNoInternalMemoryDialog(this);
				}
				mainTab.clearCheck();
				break;
			case R.id.action_browse: {
				navigating = false;
				Intent intent = new Intent(getApplicationContext(),
                        ScanBorwsingMainActivity.class);
				intent.putExtra(AppConstants.KEY_GROUP_NAME, groupName);
	            // The browsing screen gets the group id under KEY_UPLOAD_RESULT and the name under
	            // KEY_GROUP_NAME.
	            intent.putExtra(AppConstants.KEY_UPLOAD_RESULT, groupId);
	            intent.putExtra("edit_scan", editScan);
	            intent.putExtra("IS_DEFAULT_APTH", defaultPathFlag);
	            intent.putParcelableArrayListExtra("photoRowItems", photoRowItems);
	            intent.putExtra("isSave", isSave);
				intent.putExtra("isEditPageChange", isEditPageChange);
				intent.putExtra("havedCopy", havedCopy);
	            startActivity(intent);
				mainTab.clearCheck();
				break;
			}
			default:
				break;
		}
	}
    
}
