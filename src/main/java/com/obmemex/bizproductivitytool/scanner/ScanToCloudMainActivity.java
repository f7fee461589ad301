/*
 * Lists the user's scan groups from the local database in a drag-sortable list and routes each tap
 * by the row's state. States 0 and 2 open the group through TempDataTask, and state 1 starts a
 * cloud transfer behind a progress dialog. exportDocumentPdf and createFaxPdf build a PDF from a
 * group's SCANCROP pages in the group's stored page order through PdfCreateTask. Transfer and
 * cancel results arrive as four local broadcasts, whose receivers are registered in onResume and
 * removed in onPause or onDestroy depending on the receiversRegistered flag. The back key and each
 * of the four handled menu actions mark the first-run guide as seen.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.mobeta.android.dslv.DragSortListView;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TopActivity;
import com.obmemex.bizproductivitytool.adapter.CloudFileAdapter;
import com.obmemex.bizproductivitytool.adapter.ItemActionListener;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.CancelDownloadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CancelUploadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudDownloadTask;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.pdf.PdfCreateTask;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DialogHelper;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Is itself the list's item-click listener and the ItemActionListener passed to each
 * CloudFileAdapter, so adapter cancel requests come back to onCancelRequested.
 */
public class ScanToCloudMainActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener, ItemActionListener {

	private ActionBar actionBar;

	private ImageView noScanDocumentImage;

	private TextView noScanDocumentText;

	/**
	 * Rows of PhotoRowItem2, replaced on every loadScanDocuments call; onItemClick indexes it by
	 * list position, so it must be the same list the current adapter holds.
	 */
	private ArrayList scanDocuments;

	CloudFileAdapter scanAdapter;

	private DragSortListView groupListView;

	private RelativeLayout actionBarTitleLayout;

	private TextView actionModeTitle;

	ScanRowItemListService scanDocumentManager;

	String currentUserId;

	private SearchView searchView;
	MenuItem searchMenuItem; // 搜寻按钮
	MenuItem searchViewMenuItem; // 搜寻框

	String scanRootDir;
	/**
	 * The type 111 root plus a separator; it is deleted on creation, before a group is opened and
	 * before the camera starts.
	 */
	String tempDir;

	LinearLayout scannerGuideLayout;

	/**
	 * Created anew by createDownloadDialog for each download.
	 */
	ProgressDialog downloadProgressDialog = null;
	ProgressDialog progressDialog = null;

	private ActionMode actionMode = null;
	/**
	 * When true, a tap changes the single selected row instead of opening a document.
	 */
	private boolean actionModeActive = false;

	/**
	 * Row of the download in progress; createDownloadDialog reads its title, so it must be set
	 * first.
	 */
	PhotoRowItem2 pendingScanDocument = null;

	/**
	 * True while the four receivers are registered. Paths that leave for another activity clear it
	 * first, so onPause unregisters them and the next onResume registers them again; when it stays
	 * true, onPause keeps them and onDestroy removes them.
	 */
	boolean receiversRegistered = false;

	/**
	 * Set by cancelDownload, and reset when a download starts and in
	 * unregisterDownloadGroupReceiver.
	 */
	boolean downloadCancelled = false;

	/**
	 * The item options dialog from showItemOptionsDialog; onItemClick checks whether it is showing
	 * when skipItemClick is set.
	 */
	AlertDialog actionDialog = null;

	boolean skipItemClick = false;

	/**
	 * Reset to 0 before each download and each PDF export.
	 */
	int pageCount = 0;
	

	/**
	 * Clears the flag so the onPause that follows finish unregisters the receivers, runs the guide
	 * banner's click listener, records the guide as seen, then opens TopActivity with start=1
	 * inside a "result" bundle and finishes.
	 */
	@Override
	public void onBackPressed() {

		skipItemClick = false;
		receiversRegistered = false;

		scannerGuideLayout.performClick();

		markScannerClicked();
		Intent intent = new Intent(getApplicationContext(), TopActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("start", 1);
		intent.putExtra("result", bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * The layout is set before any findViewById, and the list gets its listeners before
	 * loadScanDocuments gives it an adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scanDocumentManager = new ScanRowItemListService(this);
		StorageUtil.setAppContext(this);
		scanRootDir = StorageUtil.buildTypePath(111);
		// the working folder, where ScanPreviewActivity reads a group being edited
		tempDir = StorageUtil.buildTypePath(111)
				+ AppConstants.PATH_SEPARATOR;

		Global.a(this);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_scan_to_cloud_main);
		actionMode = null;

		noScanDocumentImage = (ImageView) findViewById(R.id.no_scan_document);
		noScanDocumentText = (TextView) findViewById(R.id.no_scan_document_textView);

		actionBarTitleLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.context_action_bar_title, null);
		actionModeTitle = (TextView) actionBarTitleLayout
				.findViewById(R.id.txt_menu_title);

		// The working folder starts empty on each creation.
		StorageUtil.deletePath(tempDir);

		// Account name passed to every cloud transfer and cancel task.
		currentUserId = CloudUtil.getAccountName(this);

		groupListView = (DragSortListView) findViewById(R.id.grouplist);
		groupListView.setDropListener(dropListener);
		groupListView.setRemoveListener(removeListener);
		groupListView.setDragScrollProfile(dragScrollHandler);
		// Single choice mode lets onItemClick keep exactly one row checked in action mode.
		groupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		groupListView.setOnItemClickListener(this);
		groupListView.setOnItemLongClickListener(itemLongClickListener);
		groupListView.setPadding(0, 10, 0, 0);

		// Retreive the list of local scan documents from database
		scannerGuideLayout = (LinearLayout) findViewById(R.id.scanner_guide);
		scannerGuideLayout
				.setOnClickListener(new DismissBannerClickListener(this));

		// null loads every document rather than filtering by name.
		loadScanDocuments((String) null);

		// The preference defaults to true, so the guide shows until markScannerClicked stores
		// false. Only languages ending in "en" get the English background; others keep the
		// layout's own.
		if (isFirstScannerClick()) {
			String language = getResources().getConfiguration().locale
					.getLanguage();
			if (language.endsWith("en")) {
					scannerGuideLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.first_time_tip_scan_en));
			}

			scannerGuideLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);

		// Only the search button shows at first; action_search later hides it and shows the search
		// field.
		searchMenuItem = menu.findItem(R.id.action_search);
		searchViewMenuItem = menu.findItem(R.id.action_search_view);
		searchViewMenuItem.setVisible(false);
		searchView = (SearchView) menu.findItem(R.id.action_search_view)
				.getActionView();

		ImageView closeButton = (ImageView) searchView
				.findViewById(R.id.abs__search_close_btn);
		closeButton.setImageResource(R.drawable.ic_close);

		searchView.setOnQueryTextListener(new ScanToCloudQueryListener(this));
		searchView.setOnCloseListener(new SearchCloseListener(this));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Recycles thumbnail bitmaps, drops references to views, rows and listeners, and removes the
	 * receivers whatever the flag says.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.downloadProgressDialog = null;
		this.progressDialog = null;

		noScanDocumentImage = null;
		noScanDocumentText = null;

		if (scanDocuments != null && scanDocuments.size() > 0) {
			for (Iterator iterator = scanDocuments.iterator(); iterator
					.hasNext();) {
				PhotoRowItem2 r = (PhotoRowItem2) iterator.next();
				// Rows without a thumbnail are skipped, and isRecycled keeps a bitmap from being
				// recycled twice.
				if (r.getThumbnail() != null) {
					if (!r.getThumbnail().isRecycled()) {
						r.getThumbnail().recycle();
					}
				}
			}
		}

		scanDocuments = null;

		scanAdapter = null;

		groupListView = null;

		actionBarTitleLayout = null;
		actionModeTitle = null;

		actionMode = null;

		pendingScanDocument = null;

		searchView = null;

		searchMenuItem = null;
		searchViewMenuItem = null;

		// onPause leaves the receivers registered while the flag is set, so they go here, before
		// the fields are cleared.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelUploadStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelDownloadStatusReceiver);
		uploadStatusReceiver = null;
		downloadStatusReceiver = null;
		cancelUploadStatusReceiver = null;
		cancelDownloadStatusReceiver = null;

		dropListener = null;
		removeListener = null;
		dragScrollHandler = null;

		// Swaps in an empty layout once the view references are cleared.
		setContentView(R.layout.activity_null);
	}

	/* scan list item click */

	@Override
	public void onItemClick(AdapterView parent, View clickItem, int position,
			long id) {

		// While skipItemClick is set and the options dialog is showing, list taps are ignored.
		if (skipItemClick && actionDialog.isShowing()) {
			return;
		}

		// In action mode the tap moves the selection: all choices are cleared, the menu is
		// rebuilt, and the title becomes the row's title, a space and the action title string, so
		// a row titled "Invoice" shows "Invoice " followed by that string.
		if (actionModeActive) {
			clearSelection();
			actionMode.invalidate();
			actionModeTitle.setText(new StringBuilder(
					String.valueOf(((PhotoRowItem2) (scanDocuments
							.get(position))).getTitle()))
					.append(" ")
					.append(getResources().getString(
							R.string.scan_main_action_title)).toString());
			groupListView.setItemChecked(position, true);
			scanAdapter.setItemSelected(position, true);
		} else {

			// delete the temp dir
			StorageUtil.deletePath(tempDir);
			// The folder is recreated only when external storage is mounted; otherwise it stays
			// absent.
			if (StorageUtil.isStorageMounted()) {
				StorageUtil.createDirectories(tempDir);
			}

			PhotoRowItem2 r = (PhotoRowItem2) parent
					.getItemAtPosition(position);

			// State 0 or 2 opens the group: TempDataTask gets id, title and path as strings on the
			// serial executor, so repeated taps run one after another in order. State 1 starts a
			// transfer instead; any other state does nothing.
			if (r.getState() == 0 || r.getState() == 2) {

				Logger.logDebugWithTag("ScanToCloud",
						"groupName=" + r.getTitle());
				new TempDataTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[] {
						String.valueOf(r.getId()), r.getTitle(), r.getPath() });
			} else if (r.getState() == 1) {
				pageCount = 0;
				downloadScanDocument((PhotoRowItem2) parent
						.getItemAtPosition(position));
			}
		}
	}

	/**
	 * Long presses go to ScanItemLongClickListener.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ScanItemLongClickListener(
			this);

	// download
	final void createDownloadDialog() {
		// Requires pendingScanDocument; the cancel button hands its title to
		// DownloadStartListener. The dialog is not cancelable, so the back key does not close it.
		DialogInterface.OnClickListener l = new DownloadStartListener(this,
				pendingScanDocument.getTitle());
		downloadProgressDialog = new ProgressDialog(this);

		downloadProgressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_downloading));
		downloadProgressDialog.setButton(
				getResources().getString(R.string.dialog_note_Cancel), l);
		downloadProgressDialog.setIndeterminate(false);
		downloadProgressDialog.setCancelable(false);
	}

	/**
	 * Takes name and id from r when r is given, else from groupName and groupId2; only a non-null
	 * r whose path is "0" switches the page folder to the default type 111 root.
	 */
	final void createFaxPdf(PhotoRowItem2 r, long groupId2, String groupName) {
		String groupName2;
		long groupId;
		if (r != null) {
			groupName2 = r.getTitle();
			groupId = r.getId();
		} else {
			groupName2 = groupName;
			groupId = groupId2;
		}

		FileInfoDao fileInfoDao = new FileInfoDao(this);
		ScanGroupInfoDao groupDao = new ScanGroupInfoDao(this);

		// get page order
		String pageOrder = groupDao.find(groupId).getPageOrder();
		// Page order is a comma-separated id list, and each entry must parse as an int. For
		// "12,7,30" the loop below puts the file with id 12 first, then 7, then 30.
		String pageOrders[] = pageOrder.split(",");

		long pageOrder2[] = new long[pageOrders.length];

		for (int i = 0; i < pageOrders.length; i++) {
			pageOrder2[i] = Integer.parseInt(pageOrders[i]);
			Logger.logDebugWithTag("BizProductivityTools", "turnSendFaxPage order = "
					+ pageOrder2[i]);
		}
		ArrayList fileInfos = fileInfoDao.findByScanGroupIdAndFunction(groupId,
				"SCANCROP");

		ArrayList pdfSrcPageList = new ArrayList();
		// Each page path is the type 111 root (the default one for a row stored with user id "0"),
		// then the group name, then CROP_FOLDER, then the stored file name.
		String groupPath = new StringBuilder(
				String.valueOf(r != null && "0".equals(r.getPath()) ? StorageUtil.buildDefaultPath(111) : StorageUtil.buildTypePath(111)))
				.append(groupName2).append(AppConstants.CROP_FOLDER).toString();

		// Each page id is found by a linear scan of the SCANCROP files, so the order string, not
		// the query result, decides page order. A null or empty result leaves the list empty and
		// no PDF is built.
		if ((fileInfos != null) && (fileInfos.size() > 0)) {
			for (int i = 0; i < pageOrder2.length; i++) {
				FileInfo r1 = null;
				for (Iterator iterator = fileInfos.iterator(); iterator
						.hasNext();) {
					FileInfo fileInfo = (FileInfo) iterator.next();
					if (fileInfo.getFileId() == pageOrder2[i]) {
						r1 = fileInfo;
						break;
					}
				}
				String localFileUri = r1.getFileName();
				pdfSrcPageList.add(new StringBuilder(String.valueOf(groupPath))
						.append(localFileUri).toString());
			}

		}

		// These locals shadow the field tempDir; both folders under the storage root are wiped and
		// recreated before the task runs.
		String tempDir = new StringBuilder(
				String.valueOf(StorageUtil.getRootPath())).append("/temp").toString();
		String imageDir = new StringBuilder(
				String.valueOf(StorageUtil.getRootPath())).append("/image").toString();
		StorageUtil.deletePath(tempDir);

		if (StorageUtil.isStorageMounted()) {
			StorageUtil.createDirectories(tempDir);
		}

		StorageUtil.deletePath(imageDir);

		if (StorageUtil.isStorageMounted()) {
			StorageUtil.createDirectories(imageDir);
		}

		// Create PDF files

		if (pdfSrcPageList != null) {
			if (pdfSrcPageList.size() > 0) {
				// The PDF is named "<group>.pdf" and written with the temp folder;
				// EfaxPdfGenerateCallback, set as the task's listener, gets the page list, the
				// image folder and that name.
				String pdfFileName = new StringBuilder(String.valueOf(groupName2))
						.append(".pdf").toString();

				PdfCreateTask pdfServiceTask = new PdfCreateTask(this,
						pdfFileName, tempDir, pdfSrcPageList, Boolean.valueOf(false));
				pdfServiceTask.setListener(new EfaxPdfGenerateCallback(this,
						pdfSrcPageList, imageDir, pdfFileName));
				pdfServiceTask.execute();
			}
		}
	}

	/**
	 * OK passes row, name, id and the deleteCloudFiles flag to ScanToCloudDeleteListener; Cancel
	 * hands the row and its index to ScanItemInsertClickListener.
	 */
	final void showDeleteConfirmDialog(long groupId, String groupName,
			PhotoRowItem2 r, int index, boolean deleteCloudFiles) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getResources().getString(R.string.dialog_title_delete_document));
		b.setMessage(getResources().getString(R.string.dialog_msg_delete_document));
		b.setCancelable(true);
		b.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
				new ScanToCloudDeleteListener(this, r, groupName, groupId,
						deleteCloudFiles));
		b.setNegativeButton(
				getResources().getString(R.string.dialog_note_Cancel),
				new ScanItemInsertClickListener(this, r, index));
		b.show();
	}

	/**
	 * Builds the option list with Delete at position 0 and Share at 1, and adds eFax at 2 only
	 * when a non-empty eFax number is stored, so ScanItemMenuClickListener can get position 2 only
	 * in that case.
	 */
	void showItemOptionsDialog(int position) {

		PhotoRowItem2 r = (PhotoRowItem2) scanAdapter.getItem(position);

		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView lv = new ListView(this);

		lv.setFadingEdgeLength(0);

		List data = new ArrayList();

		Map aMap = new HashMap();
		aMap.put("item",
				getResources().getString(R.string.dialog_note_Delete));
		data.add(aMap);

		Map bMap = new HashMap();
		bMap.put("item", getResources().getString(R.string.dialog_note_share));
		data.add(bMap);
		
		Map cMap = new HashMap();
		PreferenceStore ps = new PreferenceStore(this);
		String efaxNum = ps.getEfaxNumber();
		if (efaxNum != null && !efaxNum.equals("")) {
			cMap.put("item", getResources().getString(R.string.dialog_note_efax));
			data.add(cMap);
		}

		SimpleAdapter sa = new SimpleAdapter(this, data,
				R.layout.custom_dialog_listview, new String[] { "item" },
				new int[] { R.id.tv });

		lv.setAdapter(sa);

		root.addView(lv);

		// Kept in actionDialog so onItemClick can check whether it is showing; touching outside
		// does not close it.
		actionDialog = new AlertDialog.Builder(this).setView(root).create();
		actionDialog.setCanceledOnTouchOutside(false);

		lv.setOnItemClickListener(new ScanItemMenuClickListener(this, r,
				position));
		actionDialog.show();
	}

	private void clearSelection() {
		scanAdapter.clearSelection();
		groupListView.clearChoices();
	}

	/**
	 * Queries the database and rebuilds the adapter on every call, so changed rows appear after a
	 * reload.
	 */
	void loadScanDocuments(String searchText) {

		// A null searchText loads every document. Any other value, even an empty one, goes through
		// getScanBatchListByName.
		if (searchText == null) {
			this.scanDocuments = scanDocumentManager.getScanBatchList();
		} else {
			this.scanDocuments = scanDocumentManager.getScanBatchListByName(searchText);
		}

		// An empty result shows the placeholder image and text, fetching those views again when
		// the check passes, since onDestroy nulls them.
		if (this.scanDocuments.size() == 0) {
			if (noScanDocumentText == null || noScanDocumentImage != null) {
				noScanDocumentImage = (ImageView) findViewById(R.id.no_scan_document);
				noScanDocumentText = (TextView) findViewById(R.id.no_scan_document_textView);
			}
			noScanDocumentText.setVisibility(View.VISIBLE);
			noScanDocumentImage.setVisibility(View.VISIBLE);
		} else {
			if (noScanDocumentText != null) {
				noScanDocumentText.setVisibility(View.GONE);
			}
			if (noScanDocumentImage != null) {
				noScanDocumentImage.setVisibility(View.GONE);
			}

		}

		// A new adapter with this activity as ItemActionListener and upload type 10001, the same
		// type code the cloud tasks get.
		this.scanAdapter = new CloudFileAdapter(this, 0, this.scanDocuments,
				100, this);
		scanAdapter.setUploadType(10001);

		if (scanAdapter != null) {
			if (groupListView != null) {
				groupListView.setAdapter(scanAdapter);
				// The list is made visible only when there are rows; this method never hides it.
				if (this.scanDocuments.size() > 0) {
					groupListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * No network shows the no-connection dialog. On a roaming mobile network the download starts
	 * only if roaming is allowed; otherwise the roaming dialog asks first. Each starting branch
	 * sets pendingScanDocument and clears the cancel flag before creating the dialog, because
	 * createDownloadDialog reads the row's title.
	 */
	void downloadScanDocument(PhotoRowItem2 r) {

		if (NetworkUtils.isNetworkAvailable(this)) {

			if (NetworkUtils.isMobileNetwork(this) && NetworkUtils.isRoaming(this)) {

				if (NetworkUtils.isRoamingAllowed(this)) {
					pendingScanDocument = r;
					this.downloadCancelled = false;
					createDownloadDialog();
					this.downloadProgressDialog.show();
					uploadScanDocument(pendingScanDocument.getTitle());
				} else {
					showRoamingDialog(r);
				}
			} else {
				pendingScanDocument = r;
				this.downloadCancelled = false;
				createDownloadDialog();
				this.downloadProgressDialog.show();
				uploadScanDocument(pendingScanDocument.getTitle());
			}
		} else {
			NetworkUtils.showNoConnectionDialog(this, null);
		}
	}

	/**
	 * Show the roaming alert dialog box
	 */
	private void showRoamingDialog(PhotoRowItem2 r) {
		// OK hands the row to DownloadConfirmListener; Cancel goes to CloseDialogListener2.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getResources().getString(R.string.roaming_dialog_title));
		b.setMessage(getResources().getString(R.string.alert_roam));
		b.setCancelable(true);
		b.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
				new DownloadConfirmListener(this, r));
		b.setNegativeButton(
				getResources().getString(R.string.dialog_note_Cancel),
				new CloseDialogListener2(this));
		b.show();
	}

	/**
	 * onResume binds this receiver to SCAN_UPLOAD_STATUS_UPDATED.
	 */
	private BroadcastReceiver uploadStatusReceiver = new ScanToCloudUploadReceiver(
			this);

	/**
	 * Bound to SCAN_DOWNLOAD_STATUS_UPDATED.
	 */
	private BroadcastReceiver downloadStatusReceiver = new DownloadGroupReceiver(
			this);

	/**
	 * Bound to SCAN_CANCEL_UPLOAD_STATUS_UPDATED.
	 */
	private BroadcastReceiver cancelUploadStatusReceiver = new CancelUploadReceiver(
			this);

	/**
	 * Bound to SCAN_CANCEL_DOWNLOAD_STATUS_UPDATED.
	 */
	private BroadcastReceiver cancelDownloadStatusReceiver = new CancelDownloadReceiver(
			this);

	/**
	 * Stores status 5 on the group by name, then starts CloudDownloadTask with type 10001, the
	 * group name and the account.
	 */
	void uploadScanDocument(String groupName2) {

		scanDocumentManager.updateStatusByScanGroupName(groupName2, 5);
		new CloudDownloadTask(this).start(10001,
				groupName2, currentUserId);
	}

	/**
	 * Starts CancelDownloadTask for the group and leaves downloadCancelled unchanged, unlike
	 * cancelDownload.
	 */
	void cancelUpload(String groupName2) {
		Logger.logWarningWithTag("BizProductivityTools",
				" ***cancelUploadScanFile start[" + groupName2 + "]");
		new CancelDownloadTask(this).start(10001,
				groupName2, currentUserId);

	}

	/**
	 * The flag is set before CancelUploadTask starts, so it already reads true while the cancel
	 * runs.
	 */
	void cancelDownload(String groupName2) {
		Logger.logWarningWithTag("BizProductivityTools",
				" ***cancelDownlaodScanFile start [" + groupName2 + "]");

		downloadCancelled = true;
		new CancelUploadTask(this).start(10001,
				groupName2, currentUserId);
	}

	/**
	 * Ends the state of one download. The receivers stay registered from onResume to onPause.
	 */
	void unregisterDownloadGroupReceiver(String groupName2) {
		downloadCancelled = false;
	}

	/**
	 * Drag-sort callbacks for dropping, removing and scroll speed; onDestroy nulls all three.
	 */
	private DragSortListView.DropListener dropListener = new DragSortMoveListener(this);

	DragSortListView.RemoveListener removeListener = new DragSortRemoveListener(this);

	private DragSortListView.DragScrollProfile dragScrollHandler = new DragSortSpeedController(
			this);

	/**
	 * Reads "firstClickScanner" from the private "ScannerKey" preferences, which is true when it
	 * was never written.
	 */
	private boolean isFirstScannerClick() {
		SharedPreferences p = getSharedPreferences("ScannerKey",
				Context.MODE_PRIVATE);
		return p.getBoolean("firstClickScanner", true);
	}

	/**
	 * commit writes synchronously, so the value is stored before the activity finishes or starts
	 * another one.
	 */
	final void markScannerClicked() {
		SharedPreferences p = getSharedPreferences("ScannerKey",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean("firstClickScanner", false);
		e.commit();
	}

	/**
	 * Builds a PDF of the group's SCANCROP pages after creating the type 222 folder.
	 */
	void exportDocumentPdf(PhotoRowItem2 r) {

		pageCount = 0;
		String groupName = r.getTitle();

		FileInfoDao fileDao = new FileInfoDao(this);

		ArrayList fileNames = fileDao.findByScanGroupIdAndFunction(r.getId(),
				"SCANCROP");
		ArrayList pdfSrcPageList = new ArrayList();
		if ((fileNames != null) && (fileNames.size() > 0)) {

			String groupPath = new StringBuilder(
					String.valueOf("0".equals(r.getPath()) ? StorageUtil.buildDefaultPath(111) : StorageUtil.buildTypePath(111)))
					.append(groupName).append(AppConstants.CROP_FOLDER).toString();

			// As in createFaxPdf, the pages go in the group's page order.
			for (String pageId : new ScanGroupInfoDao(this).find(r.getId()).getPageOrder().split(","))
			for (Iterator iterator = fileNames.iterator(); iterator.hasNext();) {
				FileInfo r1 = (FileInfo) iterator.next();
				String localFileUri = r1.getFileName();
				// Ids are compared as strings, so an entry must be the id's exact decimal form.
				// For order "7,3" the file with id 7 goes first, and a file whose id is missing
				// from the order is left out.
				if (String.valueOf(r1.getFileId()).equals(pageId))
				pdfSrcPageList.add(new StringBuilder(String.valueOf(groupPath))
						.append(localFileUri).toString());
			}
		}

		// The type 222 folder is created even when no pages were found.
		String groupPath2 = StorageUtil.buildTypePath(222);
		if (StorageUtil.isStorageMounted()) {
			StorageUtil.createDirectories(groupPath2);
		}

		if (pdfSrcPageList != null) {
			if (pdfSrcPageList.size() > 0) {

				String title = new StringBuilder(String.valueOf(groupName))
						.append(".pdf").toString();

				PdfRowItemListService pdfDao = new PdfRowItemListService(this);
				// The PDF task and its save callback both get the name from renameFileIfExistence,
				// not the raw "<group>.pdf" title.
				String newFileName = pdfDao.renameFileIfExistence(title);

				// This constructor takes no temp folder argument, unlike the one in createFaxPdf.
				PdfCreateTask pdfServiceTask = new PdfCreateTask(this,
						newFileName, pdfSrcPageList, Boolean.valueOf(false));
				pdfServiceTask.setListener(new ScanPdfSaveCallback(this, newFileName,
						pdfDao));
				pdfServiceTask.execute();
			}
		}
	}

	/**
	 * ItemActionListener callback: OK hands the item to CancelUploadConfirmListener, and Cancel
	 * goes to NoopDismissListener.
	 */
	@Override
	public void onCancelRequested(final PhotoRowItem2 item) {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getResources().getString(
				R.string.dialog_title_cancel_upload_file));
		b.setMessage(getResources().getString(
				R.string.dialog_msg_cancel_upload_file));
		b.setCancelable(true);
		b.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
				new CancelUploadConfirmListener(this, item));
		b.setNegativeButton(
				getResources().getString(R.string.dialog_note_Cancel),
				new NoopDismissListener(this));

		b.show();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handled items return true; search and unknown items return the superclass result.
		switch (item.getItemId()) {
		case android.R.id.home:
			markScannerClicked();

			this.receiversRegistered = false;
			Intent intent = new Intent(getApplicationContext(),
					TopActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("start", 1);
			intent.putExtra("result", bundle);
			startActivity(intent);
			finish();

			break;

		// Needs enough internal memory. The working folder is then cleared and the flag dropped,
		// so onPause unregisters the receivers while the camera is on top. This activity is not
		// finished, so coming back resumes it.
		case R.id.action_scan:

			scannerGuideLayout.performClick();
			markScannerClicked();
			
			if(StorageUtil.hasEnoughInternalMemory()) {
				StorageUtil.deletePath(tempDir);
				this.receiversRegistered = false;
				Intent intentScan = new Intent(this,
						ScanToCloudCameraPreviewActivity.class);
				startActivity(intentScan);
			} else {
				DialogHelper.showNoInternalMemoryDialog(this);
			}
			break;

		case R.id.action_search:

			// Swaps the search button for the search field and expands it.
			scannerGuideLayout.performClick();
			markScannerClicked();
			searchMenuItem.setVisible(false);
			searchViewMenuItem.setVisible(true);
			// Open the search field automatically
			searchView.setIconified(false);
			return super.onOptionsItemSelected(item);

		case R.id.action_browse:

			// Opens the browsing activity without finishing this one; the banner click runs after
			// startActivity.
			markScannerClicked();
			this.receiversRegistered = false;
			Intent intentBrowse = new Intent(getApplicationContext(),
					ScanBorwsingMainActivity.class);
			startActivity(intentBrowse);
			scannerGuideLayout.performClick();
			break;

		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}

	@Override
	protected void onPause() {

		// Unregisters only when the flag is false, which happens after a navigation path has
		// cleared it.
		if (!this.receiversRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadStatusReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelUploadStatusReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelDownloadStatusReceiver);

		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Registers the receivers only when the flag is false and then sets it, so resuming after
		// a pause that kept them adds no duplicates.
		if (!this.receiversRegistered) {
			this.receiversRegistered = true;

			// Each receiver gets its own filter with a single action.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("SCAN_UPLOAD_STATUS_UPDATED");
			LocalBroadcastManager.getInstance(this).registerReceiver(
					uploadStatusReceiver, intentFilter);

			intentFilter = new IntentFilter();
			intentFilter
					.addAction("SCAN_CANCEL_UPLOAD_STATUS_UPDATED");
			LocalBroadcastManager.getInstance(this).registerReceiver(
					cancelUploadStatusReceiver, intentFilter);

			intentFilter = new IntentFilter();
			intentFilter
					.addAction("SCAN_DOWNLOAD_STATUS_UPDATED");
			LocalBroadcastManager.getInstance(this).registerReceiver(
					downloadStatusReceiver, intentFilter);

			intentFilter = new IntentFilter();
			intentFilter
					.addAction("SCAN_CANCEL_DOWNLOAD_STATUS_UPDATED");
			LocalBroadcastManager.getInstance(this).registerReceiver(
					cancelDownloadStatusReceiver, intentFilter);
		}
	}
}
