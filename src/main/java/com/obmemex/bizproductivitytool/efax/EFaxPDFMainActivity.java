/*
 * Lists stored PDF batch items from PdfRowItemListService. A tap either opens an item in
 * EFaxSendActivity or downloads it from the cloud behind a progress dialog. onResume rebuilds the
 * list through initListView and loadPdfList, then registers two local broadcast receivers for
 * download and cancel status. The isReceiverRegistered flag guards that registration: paths that
 * leave the screen clear it, so the next onPause unregisters the receivers, and onDestroy
 * unregisters them only if the flag is still set. downloadItem sets selectedItem before
 * prepareProgressDialog reads it.
 */
package com.obmemex.bizproductivitytool.efax;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.adapter.CancelListener;
import com.obmemex.bizproductivitytool.adapter.FileListAdapter;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.CancelUploadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudDownloadTask;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Global;

import java.io.File;
import java.util.ArrayList;

public class EFaxPDFMainActivity  extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CancelListener {

	private ActionBar actionBar;
	private ListView pdfListView;
	private ArrayList pdfItems;
	private FileListAdapter adapter;
	private ImageView noPdfImage;
	private TextView noPdfText;
	private PdfRowItemListService pdfService;
	private String accountName;
	private LinearLayout pdfGuideLayout;
	boolean isActive = false;
	/**
	 * Set in onResume when the receivers are registered; while it stays true, onPause leaves them
	 * registered.
	 */
	private boolean isReceiverRegistered = false;
	/**
	 * The item being downloaded; it is set before prepareProgressDialog so that the Cancel
	 * listener gets its title.
	 */
	PhotoRowItem2 selectedItem = null;
	boolean isCancelled = false;
	ProgressDialog progressDialog = null;
	/**
	 * Fallback title for the Cancel listener when selectedItem or its title is null.
	 */
	String fileName = null;

	private BroadcastReceiver downloadReceiver = new EFaxPDFDownloadReceiver(this);
	private BroadcastReceiver cancelReceiver = new EFaxPDFCancelDownloadReceiver(this);

	/**
	 * Updates the database row before starting the task. The task receives the display type 10002,
	 * the file name and the account name read in onCreate.
	 */
	void startCloudDownload(long fileId, String fileName) {
		pdfService.updateStatusAndAccountId(fileId, 5);
		new CloudDownloadTask(this).start(10002, fileName,
				accountName);
	}
	
	/**
	 * A null name loads the whole batch list, and any other value runs a search by name. The
	 * empty-state image and text are looked up again if either reference was cleared, then shown
	 * when nothing matched and hidden otherwise. Each call replaces the old adapter with a new
	 * one. The list is made visible only when it has items; an empty result leaves its visibility
	 * as it was.
	 */
	void loadPdfList(String fileName) {
		if(fileName == null){
			pdfItems = pdfService.getPdfBatchList();
		}else{
			pdfItems = pdfService.searchPdfBatchList(fileName);
		}
		
		if(pdfItems.size()== 0){
			if(noPdfImage != null && noPdfText != null){
				//do nothing
			}else{
				noPdfImage = (ImageView) findViewById(R.id.no_pdf_document);
				noPdfText = (TextView) findViewById(R.id.no_pdf_document_textView);
			}
			noPdfText.setVisibility(View.VISIBLE);
			noPdfImage.setVisibility(View.VISIBLE);
		}else{
			if(noPdfText != null){
				noPdfText.setVisibility(View.GONE);
			}
			if(noPdfImage != null){
				noPdfImage.setVisibility(View.GONE);
			}
		}
		adapter = new FileListAdapter(this, R.layout.list_item, pdfItems,
				200, this);
		adapter.setDisplayType(10002);
		
		// pdfListView is null until initListView runs and again after onDestroy, so setAdapter is
		// skipped at those times.
		if (adapter != null && pdfListView != null) {
			pdfListView.setAdapter(adapter);
			if(pdfItems.size() > 0){
				pdfListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Builds the dialog but does not show it; the caller shows it. setCancelable(false) stops the
	 * back key from dismissing it, so the user leaves through the Cancel button, which is wired to
	 * an EFaxPDFProgressListener for the item's title.
	 */
	final void prepareProgressDialog() {
		EFaxPDFProgressListener listener = null;
		if (selectedItem == null || selectedItem.getTitle() == null) {
			listener = new EFaxPDFProgressListener(this, fileName);
		} else {
			listener = new EFaxPDFProgressListener(this,
					selectedItem.getTitle());
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_downloading));
		progressDialog.setButton(
				getResources().getString(R.string.dialog_note_Cancel),
				listener);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

	}
	
	/**
	 * With no network, the no-connection dialog is shown. On Wi-Fi, isWifiConnected makes the
	 * outer condition false and the download starts directly. On another connection where
	 * checkNetworkOrShowDialog returns true, the download starts only if roaming is allowed; if
	 * not, the roaming dialog asks first. If checkNetworkOrShowDialog returns false, the else
	 * branch starts the download directly as well.
	 */
	private void downloadItem(PhotoRowItem2 itemRow) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (NetworkUtils.checkNetworkOrShowDialog(this)
					&& !NetworkUtils.isWifiConnected(this)) {

				if (NetworkUtils.isRoamingAllowed(this)) {
					Logger.logWarningWithTag("pdf", "->download from cloud");
					selectedItem = itemRow;
					isCancelled = false;
					prepareProgressDialog();
					progressDialog.show();
					startCloudDownload(selectedItem.getId(),
							selectedItem.getTitle());
				} else {
					showRoamingDialog(itemRow);
				}
			} else {
				Logger.logWarningWithTag("pdf", "->download from cloud");
				selectedItem = itemRow;
				isCancelled = false;
				prepareProgressDialog();
				progressDialog.show();
				startCloudDownload(selectedItem.getId(),
						selectedItem.getTitle());
			}
		} else {
			NetworkUtils.showNoConnectionDialog(this, null);
		}

	}

	/**
	 * Sets isCancelled before the cancel task starts; downloadItem resets it to false on the next
	 * download.
	 */
	void cancelDownload(String fileName) {
		Logger.logWarningWithTag("BizProductivityTools", " ***cancelDownlaodPDFFile start[" + fileName + "]");
		isCancelled = true;
		new CancelUploadTask(this).start(10002, fileName, accountName);
	}
	
	/**
	 * OK hands the item to EFaxPDFDownloadConfirmListener and Cancel goes to
	 * EFaxPDFDismissListener; the dialog can also be dismissed with back.
	 */
	private void showRoamingDialog(PhotoRowItem2 item){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(this.getResources().getString(R.string.roaming_dialog_title));
		dialog.setMessage(this.getResources().getString(R.string.alert_roam));
		dialog.setCancelable(true);
		dialog.setPositiveButton(this.getResources().getString(R.string.dialog_note_OK),  new EFaxPDFDownloadConfirmListener(this, item));
		dialog.setNegativeButton(this.getResources().getString(R.string.dialog_note_Cancel), new EFaxPDFDismissListener(this) );
		dialog.show();
	}

	public void initListView() {
		pdfListView = (ListView) findViewById(R.id.mPDFList);
		pdfListView.setOnItemClickListener(this);
		loadPdfList(null);
	}
	
	/**
	 * A non-null item's title overrides the fileName argument, which is used only when the item is
	 * null. For example, an item titled a.pdf with path "0" is copied from buildDefaultPath(222) +
	 * a.pdf, and any other path copies from buildTypePath(222) + a.pdf. The copy goes into the
	 * temp folder under the efax root.
	 */
	void openEditor(PhotoRowItem2 photoRowItem, String fileName) {
		
		if(photoRowItem != null){
			fileName = photoRowItem.getTitle();
		}
		String filePath = StorageUtil.buildTypePath(222) + fileName;
		
		if (photoRowItem != null && photoRowItem.getPath().equals("0")) {
			filePath = StorageUtil.buildDefaultPath(222)
					+ fileName;
		}

		String sourcePath = StorageUtil.getEfaxRootPath() + "/temp";
		String filePathImage = StorageUtil.getEfaxRootPath() + "/image";
		
		// Both work folders are deleted and then recreated empty before the copy into temp. They
		// are recreated only while storage is mounted.
		StorageUtil.deletePath(filePathImage);
		if(StorageUtil.isStorageMounted()){	
			StorageUtil.createDirectories(filePathImage);
		}
		StorageUtil.deletePath(sourcePath);	
		if(StorageUtil.isStorageMounted()){
			StorageUtil.createDirectories(sourcePath);
		}
		StorageUtil.copyFile(filePath, sourcePath + File.separator + fileName);
		Intent i = new Intent(this, EFaxSendActivity.class);
		i.putExtra("CALL", "Edit");
		i.putExtra("fileName", fileName);
		i.putExtra("IS_DEFAULT_APTH", 1);
		startActivity(i);
		// Cleared after starting the editor so that the following onPause unregisters the
		// receivers and the next onResume registers them again.
		this.isReceiverRegistered = false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 999:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// A successful result with extras for request 999 clears the flag, so the next
					// onResume registers the receivers again.
					this.isReceiverRegistered = false;
					String fName = bundle.getString("name");
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		this.isReceiverRegistered = false;
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.a(this);
		
		pdfService = new PdfRowItemListService(this);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_efax_pdf_main);
		
		StorageUtil.setAppContext(this);
		
		noPdfImage = (ImageView) findViewById(R.id.no_pdf_document);
		noPdfText = (TextView) findViewById(R.id.no_pdf_document_textView);

		accountName = CloudUtil.getAccountName(this);

		String fileName = getIntent().getStringExtra("fileName");
		long fileId = getIntent().getLongExtra("fileId", 0);

		pdfGuideLayout = (LinearLayout) this.findViewById(R.id.pdf_guide);
		pdfGuideLayout.setOnClickListener(new HideViewOnClickListener(this));
		
	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getSupportMenuInflater().inflate(R.menu.activity_efax_pdf_main, menu);
	        return super.onCreateOptionsMenu(menu);
	    }
	
	/**
	 * Unregisters the receivers only if no earlier path cleared the flag. It recycles thumbnails
	 * not yet recycled, drops the view and list references, and swaps in the activity_null layout
	 * before calling Global.b().
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this)
					.unregisterReceiver(downloadReceiver);
			LocalBroadcastManager.getInstance(this)
					.unregisterReceiver(cancelReceiver);
			isReceiverRegistered = false;
		}
		
		actionBar = null;
		pdfListView = null;
		
		if(pdfItems != null && pdfItems.size() > 0){
			for(PhotoRowItem2 pdf : (ArrayList<PhotoRowItem2>) pdfItems){
				if(pdf.getThumbnail() != null
						&& ! pdf.getThumbnail().isRecycled()){
					pdf.getThumbnail().recycle();
				}
			}
		}
		pdfItems = null;

		adapter = null;
		noPdfImage = null;
		noPdfText = null;
		
		setContentView(R.layout.activity_null);
		Global.b();
	}

	@Override
	public void onItemClick(AdapterView adapter, View arg1, int position, long arg3) {
		PhotoRowItem2 itemRow = (PhotoRowItem2) adapter.getItemAtPosition(position);
		
		// State 0 or 2 opens the item in the editor and state 1 starts a download; any other state
		// does nothing.
		if(itemRow.getState() == 0 ||
		   itemRow.getState() == 2){
			openEditor(itemRow,itemRow.getTitle());
		}else if(itemRow.getState() == 1){
			downloadItem(itemRow);
		}
	}
	
	@Override
	public void onCancelClick(PhotoRowItem2 item) {
		
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch(item.getItemId()){
		case android.R.id.home:{
			// A visible guide is clicked first so that its own listener runs before the activity
			// finishes.
			if(pdfGuideLayout.getVisibility() == View.VISIBLE){
				pdfGuideLayout.performClick();
			}
			this.isReceiverRegistered = false;
			finish();
			return true;
		}
		}
		
		// Every menu item is reported as handled.
		return true;
	}

	@Override
	protected void onPause() {
		// Unregisters only when a path leaving the screen has cleared the flag. After a plain
		// onResume the flag is true, and the receivers stay registered across the pause.
		if (!isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this)
					.unregisterReceiver(downloadReceiver);
			LocalBroadcastManager.getInstance(this)
					.unregisterReceiver(cancelReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The list is rebuilt from the service on every resume, before the receivers are set up.
		initListView();

		if (!isReceiverRegistered) {
			isReceiverRegistered = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("PDF_DOWNLOAD_STATUS_UPDATED");
			LocalBroadcastManager.getInstance(this)
					.registerReceiver(downloadReceiver,
							intentFilter);

			IntentFilter cancelFilter = new IntentFilter();
			cancelFilter
					.addAction("PDF_CANCEL_DOWNLOAD_STATUS_UPDATED");
			LocalBroadcastManager.getInstance(this)
					.registerReceiver(cancelReceiver,
							cancelFilter);
		}

		super.onResume();
	}
}
