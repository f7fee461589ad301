/*
 * Lists the scan batches held by ScanRowItemListService and turns a chosen batch into a PDF for
 * faxing, downloading the batch first when its state calls for it. onResume reloads the list
 * through loadScanList and registers two local broadcast receivers, one for download status and
 * one for cancel status. onItemClick sends items in state 0 or 2 to buildAndMergePdf, which
 * gathers the batch's SCANCROP files and runs a PdfCreateTask with an EFaxScanPdfCallback; any
 * other state goes to requestDownload. A download runs through CloudDownloadTask behind a progress
 * dialog, and cancelDownloadRequest starts a CancelUploadTask. selectedScan, downloadCancelled and
 * progressDialog carry state between these steps and the listener classes built here.
 */
package com.obmemex.bizproductivitytool.efax;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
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
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.adapter.CancelListener;
import com.obmemex.bizproductivitytool.adapter.FileListAdapter;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.CancelUploadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudDownloadTask;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.pdf.PdfCreateTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Global;

import java.util.ArrayList;
import java.util.Iterator;

public class EFaxScanMainActivity extends SherlockActivity implements AdapterView.OnItemClickListener, CancelListener {

    private String scanDirPath;
    private ImageView noScanImage;
    private TextView noScanText;
    /**
     * A raw list of PhotoRowItem2 objects, replaced on every loadScanList call; onDestroy recycles
     * its thumbnails.
     */
    private ArrayList scanList;
    private FileListAdapter scanAdapter;
    private ListView scanListView;
    private ScanRowItemListService scanRecordStore;
    private com.actionbarsherlock.app.ActionBar actionBar;
    LinearLayout scannerGuideView;

    /**
     * Set before each download starts; showDownloadProgress reads its title, so it must be
     * assigned first.
     */
    PhotoRowItem2 selectedScan = null;
    /**
     * Cleared when a download starts and set to true by cancelDownloadRequest.
     */
    boolean downloadCancelled = false;
    ProgressDialog progressDialog = null;
    /**
     * Guards registration in onResume so the receivers are registered once. onBackPressed and the
     * home item clear it before finishing, which lets onPause unregister the receivers.
     */
    boolean receiversRegistered = false;
    private String userId;

    /**
     * Clicks the scanner guide view, which runs its EFaxScanHideViewListener. It then clears
     * receiversRegistered so onPause unregisters the receivers, and finishes.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        scannerGuideView.performClick();
        receiversRegistered = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        scanRecordStore = new ScanRowItemListService(this);

        StorageUtil.setAppContext(this);
        // scanDirPath is buildTypePath(111) followed by SCAN_FOLDER. That folder is deleted on
        // every create, before the list is first loaded in onResume.
        scanDirPath = StorageUtil.buildTypePath(111);
        scanDirPath += AppConstants.SCAN_FOLDER;
        Global.a(this);
        
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
       
        setContentView(R.layout.activity_efax_scan_main);
        
        this.noScanImage = (ImageView) findViewById(R.id.no_scan_document);
        noScanText = (TextView) findViewById(R.id.no_scan_document_textView);

        StorageUtil.deletePath(scanDirPath);

        scanListView = (ListView) findViewById(R.id.grouplist);
        scanListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        
        scanListView.setOnItemClickListener(this);

        int paddingLeft = 0 ;
        int paddingTop = 10 ;
        int paddingRight = 0 ;
        int paddingBottom = 0 ;
        
        scanListView.setPadding(paddingLeft, paddingTop , paddingRight , paddingBottom );
        

        
        scannerGuideView = (LinearLayout) findViewById(R.id.scanner_guide);
        scannerGuideView.setOnClickListener( new EFaxScanHideViewListener(this) );
        
        // The account name that is passed to both the download task and the cancel task.
        userId = CloudUtil.getAccountName(this);

    }

 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_efax_scan_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelStatusReceiver);
        receiversRegistered = false;
        this.noScanImage = null;
        this.noScanText = null;
        if( scanList != null && scanList.size() > 0 ) {
            for( Iterator i = scanList.iterator(); i.hasNext(); ) {
                PhotoRowItem2 photo = (PhotoRowItem2)i.next();
                if( photo.getThumbnail() != null && !photo.getThumbnail().isRecycled() ) {
                    photo.getThumbnail().recycle();
                }
            }
        }

        scanList = null;
        scanAdapter = null;
        scanListView = null;
        
        this.setContentView(R.layout.activity_null);
        Global.b();
        
    }
    
    @Override
    public void onCancelClick(PhotoRowItem2 scan) {
        
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        PhotoRowItem2 item = (PhotoRowItem2) parent.getItemAtPosition(position);
        if (item.getState() != 0 && item.getState() != 2) {
            requestDownload(item);
        } else {
            buildAndMergePdf(item, item.getId(), item.getTitle());
        }
    }

    /**
     * Collects the SCANCROP files stored for scanGroupId and creates scanGroupName.pdf from them.
     * When photo is non-null, its title and id override both arguments. Each image path is the
     * group folder with the stored file name appended: folder F with names p1.jpg and p2.jpg gives
     * F+"p1.jpg" and F+"p2.jpg", in the order findByScanGroupIdAndFunction returns them.
     */
    final void buildAndMergePdf(PhotoRowItem2 photo, long scanGroupId, String scanGroupName) {
        if (photo != null) {
            scanGroupName = photo.getTitle();
            scanGroupId = photo.getId();
        }

        ArrayList files = null;
        FileInfoDao scanFileInfoDao = new FileInfoDao(this);
        files = scanFileInfoDao.findByScanGroupIdAndFunction(scanGroupId,
                "SCANCROP");
        ArrayList filePathList = new ArrayList();
        if (files != null && files.size() > 0) {
            // The group folder is buildTypePath(111) plus the group name plus GROUP_FOLDER_SUFFIX.
            // It switches to the buildDefaultPath form when the item's path is the string "0".
            String tempDirPath = StorageUtil.buildTypePath(111);
            tempDirPath += scanGroupName;
            tempDirPath += AppConstants.GROUP_FOLDER_SUFFIX;

            if (photo != null && photo.getPath().equals("0")) {
                String defaultDirPath = StorageUtil.buildDefaultPath(111);
                defaultDirPath += scanGroupName;
                defaultDirPath += AppConstants.GROUP_FOLDER_SUFFIX;
                tempDirPath = defaultDirPath;
            }

            Iterator i = files.iterator();
            while (i.hasNext()) {
                FileInfo fileInfo = (FileInfo) i.next();
                String fileName = fileInfo.getFileName();
                filePathList.add(tempDirPath + fileName);
            }
        }

        String pdfDirPath = StorageUtil.getEfaxRootPath() + "/temp";
        String imagestoDirPath = StorageUtil.getEfaxRootPath() + "/image";
        
        // The temp and image folders under the eFax root are deleted, then recreated only if
        // storage is mounted. This happens even when no files were found; only the PDF task is
        // skipped in that case.
        StorageUtil.deletePath(pdfDirPath);
        if( StorageUtil.isStorageMounted()) {
            StorageUtil.createDirectories(pdfDirPath);
        }

        StorageUtil.deletePath(imagestoDirPath);
        if( StorageUtil.isStorageMounted()) {
            StorageUtil.createDirectories(imagestoDirPath);
        }

        // When files are present, PdfCreateTask is given the fresh temp folder.
        // EFaxScanPdfCallback receives the image list, the image folder and the PDF name.
        if (filePathList != null && filePathList.size() > 0) {
            String pdfFileName = scanGroupName + ".pdf";
            PdfCreateTask pdfCreateTask = new PdfCreateTask(this, pdfFileName, pdfDirPath,
                    filePathList, false);
         
            EFaxScanPdfCallback pdfMergeCallback = new EFaxScanPdfCallback(this, filePathList, imagestoDirPath, pdfFileName);
            pdfCreateTask.setListener(pdfMergeCallback);
            pdfCreateTask.execute();
        }
    }

    /**
     * A null name loads every batch; a non-null name loads only the batches with that name. The
     * empty-state image and text are shown for an empty list and hidden otherwise. The adapter is
     * rebuilt on every call with display type 10001, and is not attached when scanListView is
     * null, as it is after onDestroy. The list itself is only ever made visible here, never
     * hidden.
     */
    void loadScanList( String scanGroupName ) {

        if (scanGroupName == null) {
            scanList = scanRecordStore.getScanBatchList();
        } else {

            scanList = scanRecordStore.getScanBatchListByName(scanGroupName);
        }

        if (scanList.size() == 0) {
            if( this.noScanText == null || this.noScanImage != null ) {
                this.noScanImage = (ImageView) findViewById(R.id.no_scan_document);
                this.noScanText = (TextView) findViewById(R.id.no_scan_document_textView);
            }
        
            noScanText.setVisibility(View.VISIBLE);
            noScanImage.setVisibility(View.VISIBLE);
        } else {
            if (noScanText != null) {
                noScanText.setVisibility(View.GONE);
                
            }
            if (noScanImage != null) {
                noScanImage.setVisibility(View.GONE);
            }
            
        }
        scanAdapter = new FileListAdapter(this, 0, scanList, 100, this);
        
        scanAdapter.setDisplayType(10001);
        if( scanAdapter == null || scanListView == null ) return;
        scanListView.setAdapter(scanAdapter);
        if (scanList.size() > 0) {
            scanListView.setVisibility(View.VISIBLE);
        }
    }

    //"Check network" & "With network"
    private void requestDownload(PhotoRowItem2 item) {
        // Without any network, only the no-connection dialog appears. On Wi-Fi the download
        // starts at once. Off Wi-Fi, isRoamingAllowed chooses between starting at once and the confirm
        // dialog.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A false result from checkNetworkOrShowDialog also falls through to the else branch,
            // which starts the download at once.
            if (NetworkUtils.checkNetworkOrShowDialog(this) && !NetworkUtils.isWifiConnected(this)) {
                // Not connected to WiFi
                if (NetworkUtils.isRoamingAllowed(this)) {
                    // selectedScan must be set before showDownloadProgress, which reads its title;
                    // the dialog is built there but shown here.
                    selectedScan = item;
                    downloadCancelled = false;
                    showDownloadProgress();
                    progressDialog.show();
                    startDownloadRequest(selectedScan.getTitle());
                } else
                    confirmRoamingDownload(item);
            } else {
                selectedScan = item;
                downloadCancelled = false;
                showDownloadProgress();
                progressDialog.show();
                startDownloadRequest(selectedScan.getTitle());
            }
        } else {
            NetworkUtils.showNoConnectionDialog(this, null);
        }

    }

    /**
     * Builds a new progress dialog on every call. Because setCancelable(false) is set, the back
     * key does not dismiss it; its Cancel button is handled by an EFaxScanDownloadListener holding
     * selectedScan's title. Callers must call show() themselves.
     */
    final void showDownloadProgress() {

        EFaxScanDownloadListener downloadListener = new EFaxScanDownloadListener(this, 
                selectedScan.getTitle());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_downloading));
        progressDialog.setButton(getResources().getString(R.string.dialog_note_Cancel), downloadListener );
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Stores status 5 for the group, then starts CloudDownloadTask with 10001, the group name and
     * userId.
     */
    void startDownloadRequest(String scanGroupName) {
        scanRecordStore.updateStatusByScanGroupName(scanGroupName, 5);
        CloudDownloadTask cloudDownloadTask = new CloudDownloadTask(this);
        cloudDownloadTask.start(10001, scanGroupName, userId);
    }

  //show roaming confirm dialog
    private void confirmRoamingDownload(PhotoRowItem2 thumb) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        String title = getResources().getString(R.string.roaming_dialog_title);
        String msg = getResources().getString(R.string.alert_roam);

        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(true);

        DialogInterface.OnClickListener confirmListener = new EFaxScanDownloadConfirmListener(this, thumb);
        DialogInterface.OnClickListener cancelListener = new EFaxScanDismissListener(this);

        String downloadTitle = getResources().getString(R.string.dialog_note_OK);
        String cancelTitle = getResources().getString(R.string.dialog_note_Cancel);

        dialog.setPositiveButton(downloadTitle, confirmListener);
        dialog.setNegativeButton(cancelTitle, cancelListener);
        dialog.show();
    }

    /**
     * downloadCancelled is set to true before the CancelUploadTask starts, which uses the same
     * 10001, group name and userId as the download.
     */
    void cancelDownloadRequest(String scanGroupName) {
        Logger.logWarningWithTag("BizProductivityTools", " ***cancelDownlaodScanFile start [" + scanGroupName + "]");
        downloadCancelled = true;
        
        CancelUploadTask cacelUploadTask = new CancelUploadTask(this);
        cacelUploadTask.start(10001, scanGroupName,
                userId);
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                receiversRegistered = false;
                finish();
                return true;
          
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both receivers are built once, when the activity is constructed, so the same instances are
     * registered in onResume and unregistered in onPause and onDestroy.
     */
    private BroadcastReceiver downloadStatusReceiver = new EFaxScanDownloadReceiver(this);
    private BroadcastReceiver cancelStatusReceiver = new EFaxScanCancelDownloadReceiver(this);
    
    @Override
    protected void onPause() {
        super.onPause();
        if( !receiversRegistered ) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelStatusReceiver);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadScanList(null);
        
        if( !receiversRegistered ) {
            receiversRegistered = true;
            new IntentFilter();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SCAN_DOWNLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, intentFilter);
    
            IntentFilter cancelIntentFilter = new IntentFilter();
            cancelIntentFilter.addAction("SCAN_CANCEL_DOWNLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(cancelStatusReceiver, cancelIntentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
