/*
 * Lists the PDF documents held by PdfRowItemListService in a drag-sort list. Local files open in
 * PDFEditingActivity, and cloud-only ones are fetched through CloudDownloadTask behind a progress
 * dialog. Row menus and the delete, cancel-upload and roaming prompts are dialogs whose buttons
 * hand off to small listener classes, many of which call back through the static access methods.
 * onResume rebuilds the list and registers four local broadcast receivers for upload, download and
 * cancel status. The receiversRegistered flag decides whether onPause unregisters them, and the
 * navigation paths in this class clear that flag before they leave.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.mobeta.android.dslv.DragSortListView;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TopActivity;
import com.obmemex.bizproductivitytool.adapter.CloudFileAdapter;
import com.obmemex.bizproductivitytool.adapter.ItemActionListener;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.efax.EFaxSendActivity;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.cloudlogin.CancelDownloadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CancelUploadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudDownloadTask;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.ShareUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PDFMainActivity extends SherlockActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ItemActionListener {
    /**
     * Holds the PhotoRowItem2 rows from the last loadDocuments call, either the full list or a
     * search result. onItemClick indexes it by list position, and onDestroy recycles its
     * thumbnails.
     */
    private ArrayList pdfList;
    /**
     * Static, so all instances share it. onCreate auto-opens the file named in its intent only
     * while this is 0, and openFile and the download branch of onItemClick reset it to 0.
     */
    static int sFirstLaunchFlag = 0;

    private ActionBar actionBar;

    private DragSortListView listView;
    private ImageView emptyImage;
    private TextView emptyText;

    private RelativeLayout titleLayout;
    private TextView titleText;

    /**
     * True once onResume has registered the four receivers. onPause leaves them registered while
     * this is true. Clearing it before leaving for another screen makes onPause unregister them
     * and the next onResume register them again.
     */
    private boolean receiversRegistered;
    /**
     * The per-row options dialog built by showItemMenu. onItemClick ignores taps while it is
     * showing and menuOpen is set.
     */
    AlertDialog itemMenuDialog;
    boolean menuOpen;

    /**
     * Mode 0 reads files from buildTypePath(222) and 1 from buildDefaultPath(222). onItemClick
     * sets it from the tapped row's path flag before openPDFFile uses it, and it is passed on as
     * IS_DEFAULT_APTH.
     */
    private int storageMode;
    PdfRowItemListService pdfManager;

    private BroadcastReceiver downloadStatusReceiver;
    private BroadcastReceiver uploadStatusReceiver;
    private BroadcastReceiver cancelUploadReceiver;
    private BroadcastReceiver cancelDownloadReceiver;

    /**
     * The name given to the download dialog's cancel listener when selectedItem has no title.
     */
    String pendingDownloadName;
    /**
     * Set by cancelDownloadRequest and reset to false before each new download starts in
     * downloadDocument.
     */
    boolean cancelDownload;
    boolean inSelectionMode;

    private LinearLayout guideLayout;
    String pendingFileName;
    private long pendingFileId;
    /**
     * The account name read from CloudUtil in onCreate and passed to each cloud download and
     * cancel task.
     */
    String accountKey;

    private SearchView searchView;
    ProgressDialog progressDialog;
    ProgressDialog downloadDialog;
    MenuItem searchItem;
    MenuItem searchViewItem;

    /**
     * The row being downloaded. createDownloadDialog reads its title, so downloadDocument assigns
     * it before the dialog is built.
     */
    PhotoRowItem2 selectedItem;
    private ActionMode actionMode;

    com.obmemex.bizproductivitytool.adapter.CloudFileAdapter adapter;

    /**
     * The four receivers are built once per instance, so the same objects are registered in
     * onResume and unregistered in onPause and onDestroy; LocalBroadcastManager unregisters by the
     * exact instance that was registered.
     */
    public PDFMainActivity() {
        uploadStatusReceiver = new UploadResultReceiver(this);
        downloadStatusReceiver = new DownloadResultReceiver(this);
        cancelUploadReceiver = new UploadProgressReceiver(this);
        cancelDownloadReceiver = new CancelDownloadReceiver(this);
        downloadDialog = null;
        progressDialog = null;
        actionMode = null;
        inSelectionMode = false;
        selectedItem = null;
        receiversRegistered = false;
        cancelDownload = false;
        storageMode = 0;
        pendingDownloadName = null;
        itemMenuDialog = null;
        menuOpen = false;
    }

    /**
     * Marks the row in the database with status 5 first, then starts a CloudDownloadTask with code
     * 10002, the same value loadDocuments gives setUploadType, for the current account.
     */
    void downloadFromCloud(long fileId, String pdfName) {
        pdfManager.updateStatusAndAccountId(fileId, 5);
        CloudDownloadTask dd = new CloudDownloadTask(this);
        dd.start(10002, pdfName, accountKey);
    }

    /**
     * A static forwarder used by the listener classes; like the other access methods below, it
     * only calls the instance method.
     */
    static void accessDownloadFromCloud(PDFMainActivity activity, long fileId, String pdfName) {
        activity.downloadFromCloud(fileId, pdfName);
    }

    /**
     * OK hands every argument to DeleteConfirmListener, and Cancel passes the row and its list
     * position to AddItemListener. The dialog is cancelable and no cancel listener is set, so
     * closing it with back runs neither button listener.
     */
    final void showDeleteDialog(long fileId, String fileName, PhotoRowItem2 pdfItem, int position, String fileStatus, boolean isDeletedFromMobile) {
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.dialog_title_delete_document));
        dialog.setMessage(getResources().getString(R.string.dialog_msg_delete_document));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new DeleteConfirmListener(this, fileStatus, fileName, pdfItem, fileId, isDeletedFromMobile));
        dialog.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new AddItemListener(this, pdfItem, position));
        dialog.show();
    }

    /**
     * A non-null pdfItem takes precedence over pdfName. The source is read from buildDefaultPath
     * for an item of owner "0", else from buildTypePath.
     */
    void sendToEFax(PhotoRowItem2 pdfItem, String pdfName) {
        String fileName = (pdfItem != null) ? pdfItem.getTitle() : pdfName;

        // get pdf original file path
        String filePath = (pdfItem != null && pdfItem.getPath().equals("0") ? StorageUtil.buildDefaultPath(222) : StorageUtil.buildTypePath(222)) + fileName;
        // get the efax path
        String efaxPath = StorageUtil.getEfaxRootPath() + "/temp";
        // Both efax folders are deleted and then recreated empty, and only when storage is
        // mounted, so no earlier files are left in them. For a null pdfItem and pdfName "a.pdf",
        // the source is buildTypePath(222)+"a.pdf" and the copy lands at
        // getEfaxRootPath()+"/temp/a.pdf".
        String efaxImagePath = StorageUtil.getEfaxRootPath() + "/image";

        // clean up efax image path
        StorageUtil.deletePath(efaxImagePath);

        if (StorageUtil.isStorageMounted()) {
            StorageUtil.createDirectories(efaxImagePath);
        }

        // clean up efax temp path
        StorageUtil.deletePath(efaxPath);

        if (StorageUtil.isStorageMounted()) {
            StorageUtil.createDirectories(efaxPath);
        }

        // copy the pdf into the efax temp path
        StorageUtil.copyFile(filePath, efaxPath + File.separator + fileName);

        // start efax from pdf list
        Intent intent = new Intent(this, EFaxSendActivity.class);
        // IS_DEFAULT_APTH is fixed at 1 here, whatever folder the source was read from.
        intent.putExtra("CALL", "Edit");
        intent.putExtra("fileName", fileName);
        intent.putExtra("IS_DEFAULT_APTH", 1);
        startActivity(intent);
        // Cleared after startActivity but before this activity's onPause runs, so the receivers
        // are still unregistered once the efax screen is in front.
        receiversRegistered = false;
    }

    static void accessSendToEFax(PDFMainActivity activity, PhotoRowItem2 pdfItem, String pdfName) {
        activity.sendToEFax(pdfItem, pdfName);
    }

    /**
     * A null filter loads every row, and any other string, even an empty one, runs a search. The
     * empty-state views are looked up again if they were cleared. The list view is shown when rows
     * exist, but this method does not hide it when the result is empty.
     */
    void loadDocuments(String filterText) {

        if (filterText == null) {
            pdfList = pdfManager.getPdfBatchList();
        } else {
            pdfList = pdfManager.searchPdfBatchList(filterText);
        }

        if (pdfList.size() == 0) {
            if (emptyImage == null || emptyText == null) {
                emptyImage = (ImageView) this.findViewById(R.id.no_pdf_document);
                emptyText = (TextView) this.findViewById(R.id.no_pdf_document_textView);
            }
            emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            if (emptyText != null) {
                emptyText.setVisibility(View.GONE);
            }
            if (emptyImage != null) {
                emptyImage.setVisibility(View.GONE);
            }
        }

        // A new CloudFileAdapter is built on every call, with this activity as its
        // ItemActionListener.
        adapter = new CloudFileAdapter(this, R.layout.list_item, pdfList, 200,
                this);
        adapter.setUploadType(10002);

        // listView is null before initListView has run and after onDestroy; in those cases the
        // adapter is kept but not attached.
        if (adapter != null && listView != null) {
            listView.setAdapter(adapter);
            if (pdfList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    static void accessLoadDocuments(PDFMainActivity activity, String filterText) {
        activity.loadDocuments(filterText);
    }

    /**
     * storageMode picks the folder, so "a.pdf" in mode 0 resolves to buildTypePath(222)+"a.pdf". A
     * missing file only shows a toast. An existing file sends a usage message when the network is
     * up, then starts the editor with the name, id and folder mode, plus the pdfFileUpdate flag
     * copied from this activity's own intent.
     */
    void openPDFFile(String fileName, long fileId) {

        Logger.logWarning("openPDFFile start");

        String filePath;
        if (storageMode == 0) {
            filePath = StorageUtil.buildTypePath(222)
                    + fileName;
        } else {
            filePath = StorageUtil.buildDefaultPath(222) + fileName;
        }
        Logger.logDebugWithTag("BizProductivityTools", "******* openPDFFile ** filePath [" + filePath + "]");
        File f = new File(filePath);
        if (f.exists()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                new SendMessageTask(this).execute("MobileOffice", "PDF", "OPEN", "NORMAL", "", "", "", "");
            }
            // Cleared before the editor starts, so onPause unregisters the receivers while the
            // editor is in front.
            receiversRegistered = false;

            Intent intent = new Intent(this, PDFEditingActivity.class);
            intent.putExtra("CALL", "Edit");
            intent.putExtra("fileName", fileName);
            intent.putExtra("fileId", fileId);
            intent.putExtra("pdfFileUpdate", getIntent().getBooleanExtra("pdfFileUpdate", false));
            intent.putExtra("IS_DEFAULT_APTH", storageMode);
            startActivity(intent);
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.no_document_existed_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    static void accessOpenPDFFile(PDFMainActivity activity, String fileName, long fileId) {
        activity.openPDFFile(fileName, fileId);
    }

    /**
     * Shows an AlertDialog holding a list of options in this order: Delete, Share, and eFax only
     * when an efax number is stored. The row is read from the CloudFileAdapter field, because the
     * local SimpleAdapter named adapter is declared further down. ItemActionClickListener gets the
     * row and its position, and touching outside does not close the dialog.
     */
    void showItemMenu(int position) {
        final PhotoRowItem2 addItem = (PhotoRowItem2) adapter.getItem(position);
        final LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView optionListView = new ListView(this);
        optionListView.setFadingEdgeLength(0);

        final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        final Map<String, String> deleteMap = new HashMap<String, String>();

        deleteMap.put("item",
                getResources().getString(
                        R.string.dialog_note_Delete));
        list.add(deleteMap);

        final Map<String, String> shareMap = new HashMap<String, String>();
        shareMap.put("item",
                getResources().getString(R.string.dialog_note_share));
        list.add(shareMap);

        PreferenceStore store = new PreferenceStore(this);
        final String efaxNumber = store.getEfaxNumber();
        store.getFaxType();

        // the efax option is only offered when an efax number is set
        if (efaxNumber != null && !efaxNumber.equals("")) {
            final Map<String, String> efaxMap = new HashMap<String, String>();
            efaxMap.put("item", getResources().getString(
                    R.string.dialog_note_efax));
            list.add(efaxMap);
        }

        // Each map supplies its "item" text to the tv view of custom_dialog_listview.
        SimpleAdapter adapter = new SimpleAdapter(this, list,
                R.layout.custom_dialog_listview, new String[]{"item"},
                new int[]{R.id.tv});
        optionListView.setAdapter(adapter);
        layout.addView(optionListView);
        itemMenuDialog = new AlertDialog.Builder(this).setView(layout).create();
        itemMenuDialog.setCanceledOnTouchOutside(false);

        optionListView.setOnItemClickListener(new ItemActionClickListener(this, addItem, position));
        itemMenuDialog.show();
    }

    static void accessShowItemMenu(PDFMainActivity activity, int position) {
        activity.showItemMenu(position);
    }

    /**
     * Without a network, the no-connection dialog is shown. When checkNetworkOrShowDialog returns
     * true and Wi-Fi is not connected, the roaming setting decides between downloading at once and
     * asking first in confirmRoamingDownload. Otherwise, including on Wi-Fi, the download starts
     * at once.
     */
    private void downloadDocument(PhotoRowItem2 selectedPdf) {
        if (NetworkUtils.isNetworkAvailable(this)) {

            if (NetworkUtils.checkNetworkOrShowDialog(this) && !NetworkUtils.isWifiConnected(this)) {
                if (NetworkUtils.isRoamingAllowed(this)) {
                    Logger.logWarningWithTag("pdf", "->download from cloud");
                    // selectedItem must be set before createDownloadDialog runs, because that
                    // method gives its title to the cancel listener.
                    selectedItem = selectedPdf;
                    cancelDownload = false;

                    createDownloadDialog();
                    downloadDialog.show();
                    downloadFromCloud(selectedItem.getId(), selectedItem.getTitle());
                } else {
                    confirmRoamingDownload(selectedPdf);
                }
            } else {
                Logger.logWarningWithTag("pdf", "->download from cloud");
                selectedItem = selectedPdf;
                cancelDownload = false;

                createDownloadDialog();
                downloadDialog.show();

                downloadFromCloud(selectedItem.getId(), selectedItem.getTitle());
            }
        } else {
            NetworkUtils.showNoConnectionDialog(this, null);
        }
    }

    static void accessDownloadDocument(PDFMainActivity activity, PhotoRowItem2 selectedPdf) {
        activity.downloadDocument(selectedPdf);
    }

    /**
     * Starts a CancelDownloadTask with code 10002 for the named file and the current account.
     */
    void cancelUpload(String fileName) {
        Logger.logWarningWithTag("BizProductivityTools", " ***cancelUploadPDFFile start [" + fileName + "] ");
        CancelDownloadTask dd = new CancelDownloadTask(this);
        dd.start(10002, fileName, accountKey);
    }

    static void accessCancelUpload(PDFMainActivity activity, String fileName) {
        activity.cancelUpload(fileName);
    }

    /**
     * Builds the dialog but does not show it; callers show it. The Cancel button's listener gets
     * selectedItem's title, or pendingDownloadName when there is no item or no title.
     * setCancelable(false) stops the back key from closing it, so Cancel is the user's way out.
     */
    final void createDownloadDialog() {
        DownloadConfirmListener listener;
        if (selectedItem != null && selectedItem.getTitle() != null) {
            listener = new DownloadConfirmListener(this, selectedItem.getTitle());
        } else {
            listener = new DownloadConfirmListener(this, pendingDownloadName);
        }

        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getResources().getString(
                R.string.progress_dialog_downloading));
        downloadDialog.setButton(
                getResources().getString(R.string.dialog_note_Cancel), listener);
        downloadDialog.setIndeterminate(false);
        downloadDialog.setCancelable(false);
    }

    /**
     * OK starts the download by handing the row to DownloadFromCloudListener, and Cancel goes to
     * CloseDialogListener2.
     */
    void confirmRoamingDownload(PhotoRowItem2 pdfItem) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.roaming_dialog_title));
        dialog.setMessage(getResources().getString(R.string.alert_roam));
        dialog.setCancelable(true);
        dialog.setPositiveButton(
                getResources().getString(R.string.dialog_note_OK),
                new DownloadFromCloudListener(this, pdfItem));
        dialog.setNegativeButton(
                getResources().getString(R.string.dialog_note_Cancel),
                new CloseDialogListener2(this));
        dialog.show();
    }

    /**
     * cancelDownload is set before the CancelUploadTask starts. downloadDocument sets it back to
     * false for the next download.
     */
    void cancelDownloadRequest(String fileName) {
        Logger.logWarningWithTag("BizProductivityTools", " ***cancelDownlaodPDFFile start[" + fileName + "]");
        cancelDownload = true;
        CancelUploadTask dd = new CancelUploadTask(this);
        dd.start(10002, fileName, accountKey);
    }

    static void accessCancelDownloadRequest(PDFMainActivity activity, String fileName) {
        activity.cancelDownloadRequest(fileName);
    }

    /**
     * The adapter's own selection and the list view's checked state are cleared together so they
     * stay in step.
     */
    private void resetSelection() {
        adapter.clearSelection();
        listView.clearChoices();
    }

    /**
     * Resets the static launch flag, then hands the file name to ShareUtils.sharePdf.
     */
    final void openFile(String fileName) {
        sFirstLaunchFlag = 0;
        ShareUtils.sharePdf(fileName, this);
    }

    /**
     * Reads the private "PDFKey" preferences (mode 0). A missing key counts as true, so the guide
     * keeps showing until markFirstClickDone writes false.
     */
    private boolean isFirstClick() {
        SharedPreferences shred = getSharedPreferences(
                "PDFKey", 0);
        return shred.getBoolean("firstClickPDF", true);
    }

    final void markFirstClickDone() {
        SharedPreferences shred = getSharedPreferences(
                "PDFKey", 0);
        SharedPreferences.Editor editor = shred.edit();
        editor.putBoolean("firstClickPDF", false);
        // commit writes synchronously, so the flag is stored before the caller goes on.
        editor.commit();
    }

    /**
     * onResume calls this every time, so the full, unfiltered list is reloaded whenever the screen
     * comes back.
     */
    public void initListView() {
        listView = (DragSortListView) findViewById(R.id.mPDFList);

        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setOnItemLongClickListener(longClickListener);
        listView.setDragScrollProfile(scrollProfile);
        // Single choice mode lets onItemClick keep exactly one row checked while in selection
        // mode.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);

        loadDocuments(null);
    }

    /**
     * These initializers run before the constructor body and pass this to each listener. onDestroy
     * sets three of them to null.
     */
    private DragSortListView.DropListener dropListener = new ReorderListener(this);
    DragSortListView.RemoveListener removeListener = new SwipeRemoveListener(this);
    private AdapterView.OnItemLongClickListener longClickListener = new ItemLongClickListener(this);
    private DragSortListView.DragScrollProfile scrollProfile = new DragSpeedController(
            this);

    /**
     * Asks before cancelling an upload: OK hands the row to CancelUploadListener, and Cancel goes
     * to DismissListener2.
     */
    @Override
    public void onCancelRequested(PhotoRowItem2 pdfItem) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.dialog_title_cancel_upload_file));
        dialog.setMessage(getResources().getString(R.string.dialog_msg_cancel_upload_file));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new CancelUploadListener(this, pdfItem));
        dialog.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel),
                new DismissListener2(this));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 999 with RESULT_OK and extras opens the returned "name" in the editor
            // with CALL "Browse". Other codes and results do nothing.
            case 999:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        receiversRegistered = false;
                        String fileName = bundle.getString("name");
                        Intent intent = new Intent(this, PDFEditingActivity.class);
                        intent.putExtra("CALL", "Browse");
                        intent.putExtra("fileName", fileName);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Goes to TopActivity with a bundle holding start=1 under the "result" extra, then finishes.
     * menuOpen and the receiver flag are cleared first, so onPause unregisters the receivers.
     */
    @Override
    public void onBackPressed() {
        menuOpen = false;
        receiversRegistered = false;
        Intent intent = new Intent(getApplicationContext(), TopActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("start", 1);
        intent.putExtra("result", bundle);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * The browse button clears the receiver flag, then opens PDFBorwsingMainActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_browse:
                receiversRegistered = false;
                Intent intent = new Intent(getApplicationContext(),
                        PDFBorwsingMainActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.a(this);

        // Created first, because the list loads in onResume and the downloads read from it.
        pdfManager = new PdfRowItemListService(this);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_pdf_main);
        actionBar.setDisplayShowTitleEnabled(true);

        actionMode = null;
        // Set before any StorageUtil path is built, including the one openPDFFile builds below.
        StorageUtil.setAppContext(this);

        emptyImage = (ImageView) findViewById(R.id.no_pdf_document);
        emptyText = (TextView) findViewById(R.id.no_pdf_document_textView);

        titleLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.context_action_bar_title, null);
        titleText = (TextView) titleLayout.findViewById(R.id.txt_menu_title);

        accountKey = CloudUtil.getAccountName(this);

        // A caller can pass fileName and a nonzero fileId to have the file opened at once.
        // storageMode is still 0 at this point, so the file is looked for under
        // buildTypePath(222). A zero id or a nonzero static flag skips the open.
        pendingFileName = getIntent().getStringExtra("fileName");
        pendingFileId = getIntent().getLongExtra("fileId", 0);

        if (pendingFileName != null && pendingFileId != 0 && sFirstLaunchFlag == 0) {
            openPDFFile(pendingFileName, pendingFileId);
        }

        /*
        * we only show this guide once
        */
        guideLayout = (LinearLayout) findViewById(R.id.pdf_guide);
        guideLayout.setOnClickListener(new HideViewClickListener(this));

        // Only a language code ending in "en" gets the English guide image; other locales keep
        // whatever background the layout gives.
        if (isFirstClick()) {
            if (getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
                guideLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.first_time_tip_pdf_en));
            }

            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_pdf_main, menu);
        // The search icon and the search view are separate items. The view stays hidden until
        // action_search swaps them in onMenuItemSelected.
        searchItem = menu.findItem(R.id.action_search);
        searchViewItem = menu.findItem(R.id.action_search_view);

        searchViewItem.setVisible(false);
        searchView = (SearchView) menu.findItem(R.id.action_search_view).getActionView();

        /*
         * Replace close icon with our close icon in search bar
		 */

        /*
         * search close button
		 */
        ImageView close = (ImageView) searchView.findViewById(R.id.abs__search_close_btn);
        close.setImageResource(R.drawable.ic_close);

        // Query and close events go to SearchQueryListener2 and SearchCloseListener2.
        searchView.setOnQueryTextListener(new SearchQueryListener2(this));
        searchView.setOnCloseListener(new SearchCloseListener2(this));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        actionBar = null;
        listView = null;

        downloadDialog = null;
        progressDialog = null;

        // Thumbnail bitmaps are recycled before the list is dropped, skipping any already
        // recycled.
        if (pdfList != null && pdfList.size() > 0) {
            Iterator<PhotoRowItem2> it = pdfList.iterator();
            while (it.hasNext()) {
                PhotoRowItem2 item = it.next();
                if (item.getThumbnail() != null && !item.getThumbnail().isRecycled()) {
                    item.getThumbnail().recycle();
                }
            }
        }

        pdfList = null;
        adapter = null;
        actionMode = null;
        titleLayout = null;
        titleText = null;
        emptyImage = null;
        emptyText = null;
        searchView = null;
        searchItem = null;
        searchViewItem = null;
        // onPause leaves the receivers registered while the flag is set, so they go here, before
        // the fields are cleared.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelUploadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelDownloadReceiver);
        uploadStatusReceiver = null;
        downloadStatusReceiver = null;
        cancelUploadReceiver = null;
        cancelDownloadReceiver = null;
        dropListener = null;
        removeListener = null;
        scrollProfile = null;

        setContentView(R.layout.activity_null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // While the item menu is open, taps are ignored. The && checks menuOpen first, so
        // isShowing is only called when menuOpen is true.
        if (menuOpen && itemMenuDialog.isShowing()) {
            return;
        }

        PhotoRowItem2 row = (PhotoRowItem2) parent.getItemAtPosition(position);

        // In selection mode a tap moves the single selection to this row. Both selection states
        // are cleared, the row is checked in the list and the adapter, and the action mode title
        // becomes the row title followed by the action title text.
        if (inSelectionMode) {
            resetSelection();
            actionMode.invalidate();

            titleText.setText(((PhotoRowItem2) pdfList.get(position)).getTitle()
                    + " " + getResources().getString(R.string.scan_main_action_title));

            listView.setItemChecked(position, true);
            adapter.setItemSelected(position, true);
        } else {
            // A storage flag of "0" opens this row from the default path, any other from the type
            // path.
            storageMode = row.getPath().equals("0") ? 1 : 0;
            // Row states 0 and 2 open the local file, and state 1 downloads it first. A tap on any
            // other state does nothing.
            if (row.getState() == 0
                    || row.getState() == 2) {
                openPDFFile(row.getTitle(), row.getId());
            } else if (row.getState() == 1) {
                sFirstLaunchFlag = 0;
                downloadDocument((PhotoRowItem2) parent.getItemAtPosition(position));
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Each branch first dismisses the first-run guide, if it is shown, and records it as seen.
        // Every item, handled or not, returns true.
        switch (item.getItemId()) {
            case android.R.id.home:

                if (guideLayout.getVisibility() == View.VISIBLE) {
                    guideLayout.performClick();
                    markFirstClickDone();
                }

                receiversRegistered = false;
                Intent intent = new Intent(getApplicationContext(), TopActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("start", 1);
                intent.putExtra("result", bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.action_search:

                if (guideLayout.getVisibility() == View.VISIBLE) {
                    guideLayout.performClick();
                    markFirstClickDone();
                }

                searchItem.setVisible(false);
                searchViewItem.setVisible(true);
                searchView.setIconified(false);
                break;
            case R.id.action_browse_local:
                if (guideLayout.getVisibility() == View.VISIBLE) {
                    guideLayout.performClick();
                    markFirstClickDone();
                }
                receiversRegistered = false;
                Intent browse = new Intent(getApplicationContext(),
                        PDFBorwsingMainActivity.class);
                startActivity(browse);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Unregisters only when navigation has cleared the flag; otherwise the receivers stay live
        // while the activity is paused.
        if (!receiversRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadStatusReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelUploadReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelDownloadReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The list is reloaded before the receivers are registered. After onPause has unregistered
        // them the flag is false, so they are registered again and the flag is set.
        initListView();
        if (!receiversRegistered) {
            receiversRegistered = true;
            IntentFilter filter = new IntentFilter();
            // Each receiver gets its own filter with one action: upload status, download status,
            // cancel-upload status and cancel-download status.
            filter.addAction("PDF_UPLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadStatusReceiver, filter);

            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("PDF_DOWNLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, filter2);

            IntentFilter filter3 = new IntentFilter();
            filter3.addAction("PDF_CANCEL_UPLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(cancelUploadReceiver, filter3);

            IntentFilter filter4 = new IntentFilter();
            filter4.addAction("PDF_CANCEL_DOWNLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(cancelDownloadReceiver, filter4);
        }
        super.onResume();
    }

}
