/*
 * Lists the user's snap photos and videos in a drag-sortable list and starts the capture, pick,
 * preview, share, download and cancel flows from it. onCreate builds the views and calls
 * initListView, which attaches the list listeners and calls loadSnapList; loadSnapList rebuilds
 * the adapter from SnapRowItemListService rows, optionally filtered by name. Tapping a row either
 * opens a local file in a preview activity or, for state 1, goes through startDownload, which may
 * show a roaming alert, then shows the progress dialog and starts a CloudDownloadTask. Four local
 * broadcast receivers are registered in onResume and removed in onPause only after
 * receiversRegistered has been cleared, which the code does right before it leaves for another
 * activity. Camera and picker results come back through onActivityResult and are passed on to the
 * preview activities.
 */
package com.obmemex.bizproductivitytool.snap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.mobeta.android.dslv.DragSortListView;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.adapter.CloudFileAdapter;
import com.obmemex.bizproductivitytool.adapter.ItemActionListener;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.cloudlogin.CancelDownloadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CancelUploadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudDownloadTask;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DialogHelper;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.ShareUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapMainActivity extends SherlockActivity implements AdapterView.OnItemClickListener, ItemActionListener
{
    /**
     * Static, so it outlives any one activity instance; showDownloadProgressDialog builds it,
     * startDownload shows it, and onDestroy clears it.
     */
    static ProgressDialog downloadProgressDialog = null;

    /**
     * Static like the download dialog; this class only clears it in onDestroy.
     */
    static ProgressDialog progressDialog = null;

    private ActionBar actionBar;

    private DragSortListView snapList;

    /**
     * Raw list of PhotoRowItem2 rows, cast back on each read; loadSnapList replaces it on every
     * load, so positions refer to the latest load.
     */
    private ArrayList snapItems;

    /**
     * Rebuilt by each loadSnapList call, with this activity passed as its ItemActionListener.
     */
    CloudFileAdapter snapAdapter;

    /**
     * Inflated once in onCreate; its titleText shows the selected row's title while selection mode
     * is on.
     */
    private RelativeLayout customTitleView;

    private TextView titleText;

    /**
     * Content URI of the MediaStore row made just before the camera starts; onActivityResult reads
     * it, with AppConstants.capturedPhotoPath as fallback when it is null.
     */
    private Uri photoUri;

    /**
     * Output file handed to the video camera, set only for models listed in
     * AppConstants.supportedVideoModels; otherwise it stays null and onActivityResult uses the
     * result's data URI.
     */
    private Uri videoUri;

    SnapRowItemListService snapDao;

    /**
     * Account name read once in onCreate and passed to every cloud task this class starts.
     */
    String userAccount;

    private SearchView searchView;

    /**
     * The search icon and the expanded search view swap visibility: selecting search hides this
     * one and shows the other.
     */
    MenuItem searchMenuItem;

    MenuItem searchViewMenuItem;

    private ImageView emptyImageView;

    private TextView emptyTextView;

    LinearLayout guideLayout;

    /**
     * The three request codes are matched in onActivityResult; the picker code and the camera code
     * both lead to the photo preview.
     */
    private final int getContentRequestCode = 1;

    private final int cameraRequestCode = 2001;

    private final int videoRequestCode = 2002;

    private ActionMode actionMode = null;

    /**
     * While true, taps move the single selection instead of opening or downloading a row.
     */
    private boolean inSelectionMode = false;

    /**
     * Row whose download is in progress; it must be set before showDownloadProgressDialog, which
     * reads its title for the cancel button.
     */
    PhotoRowItem2 pendingItem = null;

    /**
     * Cleared right before starting another activity or going back, so the next onPause
     * unregisters the receivers; onResume registers them again and sets it to true.
     */
    private boolean receiversRegistered = false;

    /**
     * Reset to false at each download start and set to true by cancelDownloadSnapFile before the
     * cancel task runs.
     */
    boolean downloadCancelled = false;

    /**
     * Options dialog from showItemOptionsDialog; onItemClick checks whether it is showing.
     */
    AlertDialog dialog = null;

    boolean openingFile = false;

    boolean backPressed = false;

    /**
     * Each receiver and listener below gets this activity, so they call back into its methods and
     * fields.
     */
    private BroadcastReceiver uploadReceiver = new UploadResultReceiver(this);

    private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

    private BroadcastReceiver cancelUploadReceiver = new UploadCompleteReceiver(this);

    private BroadcastReceiver cancelDownloadReceiver = new CancelDownloadReceiver(this);

    private DragSortListView.DropListener dropListener = new ItemDragListener(this);

    DragSortListView.RemoveListener removeListener = new ItemRemoveListener(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

    private DragSortListView.DragScrollProfile dragScrollProfile = new DragScrollSpeedListener(this);

    /**
     * Builds a two-entry menu (delete, share) as a ListView inside a custom-view AlertDialog and
     * hands the row position and item to SnapItemClickListener.
     */
    void showItemOptionsDialog(int position)
    {
        PhotoRowItem2 currentItem = (PhotoRowItem2) snapAdapter.getItem(position);

        LinearLayout dialog_ListView = new LinearLayout(this);
        dialog_ListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        listView.setFadingEdgeLength(0);
        // Each entry is a one-key map whose "item" value SimpleAdapter binds to R.id.tv; adding
        // delete first and share second sets the positions the click listener receives.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("item", getResources().getString(R.string.dialog_note_Delete));
        list.add(map1);

        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("item", getResources().getString(R.string.dialog_note_share));
        list.add(map2);

        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.custom_dialog_listview,
                new String[] { "item" }, new int[] { R.id.tv });
        listView.setAdapter(adapter);

        dialog_ListView.addView(listView);

        dialog = new AlertDialog.Builder(this).setView(dialog_ListView).create();
        // A tap outside does not close the menu, so it closes only through an entry, Back, or
        // code.
        dialog.setCanceledOnTouchOutside(false);
        // The listener is attached after create(), so the dialog field already holds this dialog
        // when an entry is tapped.
        listView.setOnItemClickListener(new SnapItemClickListener(this, position, currentItem));
        dialog.show();
    }

    /**
     * OK hands the file id, name and deleteAll flag to DeleteSnapListener; Cancel hands the item
     * and its old list position to RestoreSnapListener.
     */
    final void showDeleteDialog(final long fileId, final String fileName, final PhotoRowItem2 item,
            final int position, final boolean deleteAll)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(
                R.string.dialog_title_delete_document));
        alertDialogBuilder.setMessage(getResources().getString(
                R.string.dialog_msg_delete_document));

        // The row is already out of the list, so only OK or Cancel may close this dialog.
        alertDialogBuilder.setCancelable(false);

        DialogInterface.OnClickListener okListener = new DeleteSnapListener(this, item, fileName,
                fileId, deleteAll);

        DialogInterface.OnClickListener cancelListener = new RestoreSnapListener(this, item,
                position);

        alertDialogBuilder.setPositiveButton(
                getResources().getString(R.string.dialog_note_OK), okListener);
        alertDialogBuilder.setNegativeButton(getResources().getString(
                R.string.dialog_note_Cancel), cancelListener);
        alertDialogBuilder.show();
    }

    /**
     * Writes status 5 for the row, then starts a CloudDownloadTask with upload type 10003, the
     * title and the account; startDownload calls it only after the progress dialog is showing.
     */
    final void deleteSnapFile(final Long fileId, final String curTitle)
    {
        snapDao.updateSnapStatusInDB(fileId.longValue(), 5);

        new CloudDownloadTask(this).start(10003, curTitle,
                userAccount);
    }

    /**
     * Chooses the folder from isNew: 1 means buildDefaultPath(333), any other value means
     * buildTypePath(333), and the file name is appended to it.
     */
    final void openSnapFile(final String fileName, final long fileId, final int isNew)
    {
        String path = null;

        // The OPEN message goes out whenever a network is available, before and apart from whether
        // the file exists.
        if (NetworkUtils.isNetworkAvailable(this))
        {
            new SendMessageTask(this).execute("MobileOffice", "SNAP",
                    "OPEN", "NORMAL", "", "", "", "");
        }

        // The suffix test is case-sensitive: "clip.mp4" and also "IMG.JPG" take the video branch.
        if (fileName.endsWith(".jpg"))
        {
            if (isNew != 1)
            {
                path = StorageUtil.buildTypePath(333) + fileName;
            }
            else
            {
                path = StorageUtil.buildDefaultPath(333) + fileName;
            }

            File file = new File(path);

            if (file.exists())
            {
                // Clearing the flag makes the coming onPause unregister the receivers while the
                // preview is in front; onResume registers them again on return.
                receiversRegistered = false;

                Intent intent = new Intent(this, SnapPhotoPreviewActivity.class);
                intent.putExtra("SnapPhotoPath", path);
                intent.putExtra("fileName", fileName);
                intent.putExtra("fileId", fileId);
                startActivity(intent);
            }
            else
            {
                // A missing file only brings a toast; the row stays in the list and in the
                // database.
                Toast.makeText(this, "File is lost.", Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            // The video branch uses the same folder choice as the photo branch and passes the path
            // under the video preview's own extra keys.
            if (isNew != 1)
            {
                path = StorageUtil.buildTypePath(333) + fileName;
            }
            else
            {
                path = StorageUtil.buildDefaultPath(333) + fileName;
            }

            Logger.logDebugWithTag("BizProductivityTools", "Original video Uri: " + path);
            File file = new File(path);

            if (file.exists())
            {
                receiversRegistered = false;

                Intent intent = new Intent(SnapMainActivity.this, SnapVideoPreviewActivity.class);
                intent.putExtra("SnapVideoSrcUri", path);
                intent.putExtra("SnapVideoTitle", fileName);
                intent.putExtra("fileId", fileId);
                startActivity(intent);
            }
            else
            {
                Toast.makeText(this, "File is lost.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Starts a CancelDownloadTask with type 10003, the title and the account; the result comes
     * back through one of the local broadcasts registered in onResume.
     */
    void cancelUploadSnapFile(String curTitle)
    {
        Logger.logWarningWithTag("BizProductivityTools", " ***cancelUploadSnapFile start [" + curTitle + "]");

        new CancelDownloadTask(this).start(10003, curTitle,
                userAccount);
    }

    /**
     * OK hands the item to SnapSelectListener; Cancel or Back closes the alert, since it is
     * cancelable.
     */
    private void showRoamingAlert(final PhotoRowItem2 item)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        alertDialogBuilder.setMessage(getResources().getString(R.string.alert_roam));
        alertDialogBuilder.setCancelable(true);

        DialogInterface.OnClickListener okListener = new SnapSelectListener(this, item);
        DialogInterface.OnClickListener cancelListener = new SnapCancelListener(this);
        alertDialogBuilder.setPositiveButton(
                getResources().getString(R.string.dialog_note_OK), okListener);
        alertDialogBuilder.setNegativeButton(getResources().getString(
                R.string.dialog_note_Cancel), cancelListener);
        alertDialogBuilder.show();
    }

    /**
     * The flag is set before the cancel task starts, so a completion broadcast that arrives later
     * can see the download was cancelled.
     */
    void cancelDownloadSnapFile(String curTitle)
    {
        Logger.logWarningWithTag("BizProductivityTools", " ***cancelDownlaodSnapFile start [" + curTitle + "]");

        downloadCancelled = true;

        new CancelUploadTask(this).start(10003,
                curTitle, userAccount);
    }

    /**
     * Always reads from buildTypePath(333); unlike openSnapFile the suffix test lowercases first,
     * so "IMG.JPG" is shared as an image.
     */
    final void openDownloadedFile(String fileName)
    {
        String newpath = StorageUtil.buildTypePath(333) + fileName;
        openingFile = false;

        // indicates whether the shared is .jpg or .mp4
        if (fileName.toLowerCase().endsWith(".jpg"))
        {

            ShareUtils.shareImage(newpath, this);
        }
        else
        {
            ShareUtils.shareVideo(newpath, this);
        }

    }

    /**
     * Only builds the dialog; the caller must set pendingItem before calling and must show it
     * afterwards, as startDownload does.
     */
    final void showDownloadProgressDialog()
    {
        ConfirmDownloadClickListener lis = new ConfirmDownloadClickListener(this, pendingItem.getTitle());

        downloadProgressDialog = new ProgressDialog(this);
        downloadProgressDialog
                .setMessage(getResources().getString(R.string.progress_dialog_downloading));
        downloadProgressDialog
                .setButton(getResources().getString(
                        R.string.dialog_note_Cancel), lis);
        downloadProgressDialog.setIndeterminate(false);
        // Not cancelable, so the Cancel button and its ConfirmDownloadClickListener are the only
        // way out for the user.
        downloadProgressDialog.setCancelable(false);
    }

    /**
     * Clears the adapter's own marks and the list's checked state together so the two stay in
     * step.
     */
    private void clearSelection()
    {
        snapAdapter.clearSelection();
        snapList.clearChoices();
    }

    private boolean isFirstClickSnap()
    {
        // Preferences file "SnapKey" in private mode; the flag reads true until markFirstClickDone
        // writes false, so the guide shows on every start until then.
        return this.getSharedPreferences("SnapKey", 0).getBoolean("firstClickSnap", true);
    }

    final void markFirstClickDone()
    {
        SharedPreferences prefs = this.getSharedPreferences("SnapKey", 0);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("firstClickSnap", false);
        // commit() writes synchronously, so the flag is stored before finish() in the home branch.
        ed.commit();
    }

    @SuppressWarnings("unchecked")
    public void initListView()
    {
        // Listeners are attached before loadSnapList sets the first adapter; single choice mode
        // keeps at most one checked row.
        snapList = (DragSortListView) findViewById(R.id.mSnapList);
        snapList.setDropListener(dropListener);
        snapList.setRemoveListener(removeListener);
        snapList.setDragScrollProfile(dragScrollProfile);
        snapList.setOnItemLongClickListener(itemLongClickListener);
        snapList.setOnItemClickListener(this);
        snapList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A null name loads every row.
        loadSnapList(null);
    }

    /**
     * Adapter callback that asks for confirmation; OK hands the item to UploadConfirmListener2,
     * Cancel goes to SnapMainDismissListener.
     */
    @Override
    public void onCancelRequested(PhotoRowItem2 item)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_title_cancel_upload_file));
        alertDialogBuilder.setMessage(getResources().getString(R.string.dialog_msg_cancel_upload_file));
        alertDialogBuilder.setCancelable(true);

        DialogInterface.OnClickListener okListener = new UploadConfirmListener2(this, item);
        DialogInterface.OnClickListener cancelListener = new SnapMainDismissListener(this);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), okListener);
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), cancelListener);
        alertDialogBuilder.show();

    }

    @SuppressWarnings("unchecked")
    public void loadSnapList(String fileName)
    {
        // A null name loads the whole batch; any other value filters through
        // getSnapBatchListByName.
        if (fileName == null)
        {
            snapItems = snapDao.getSnapBatchList();
        }
        else
        {
            snapItems = snapDao.getSnapBatchListByName(fileName);
        }

        // The empty views are looked up again when either reference is null, so an empty result
        // can always show them.
        if (snapItems.size() == 0)
        {
            if (emptyTextView == null || emptyImageView == null)
            {
                emptyImageView = (ImageView) findViewById(R.id.no_snap_document);
                emptyTextView = (TextView) findViewById(R.id.no_snap_document_textView);
            }
            emptyTextView.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            if (emptyTextView != null)
            {
                emptyTextView.setVisibility(View.GONE);
            }
            if (emptyTextView != null)
            {
                emptyImageView.setVisibility(View.GONE);
            }
        }

        // A new adapter is made on every load, so the null test below depends only on snapList.
        snapAdapter = new CloudFileAdapter(this, R.layout.list_item,
                snapItems, 300, this);
        snapAdapter.setUploadType(10003);

        if (snapAdapter != null && snapList != null)
        {
            snapList.setAdapter(snapAdapter);
            // The list is made visible only when rows exist; this method does not hide it when the
            // result is empty.
            if (snapItems.size() > 0)
            {
                snapList.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            Logger.logDebugWithTag("BizProductivityTools", "View not find");
        }

    }

    /**
     * Returns a file URI for Movies/SMW_VIDEO/VID_yyyyMMdd_HHmmss.mp4; only the folder is created
     * here, the file itself is written by the camera app.
     */
    public Uri createVideoUri()
    {
        // Local variable that hides the field; the caller stores the result in the field.
        Uri videoUri = null;
        if (StorageUtil.isStorageMounted())
        {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SMW_VIDEO");
            // The name is built when the folder already exists or mkdirs succeeds; null comes back
            // when storage is not mounted or the folder cannot be made.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())
            {
                Logger.logDebugWithTag("BizProductivityTools", "failed to create directory");
            }
            else
            {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String newVideoPath = mediaStorageDir.getPath() + File.separator + "VID_"
                        + timeStamp + ".mp4";
                File video = new File(newVideoPath);

                videoUri = Uri.fromFile(video);

            }
        }

        return videoUri;

    }

    /**
     * With no network only the no-connection dialog appears. Otherwise the download starts at once
     * or goes through the roaming alert when roaming on mobile data is not allowed.
     */
    public void startDownload(PhotoRowItem2 item)
    {
        boolean flag = NetworkUtils.isNetworkAvailable(this);

        if (flag)
        {
            boolean checkOpenNetwork;
            // The roaming branch runs only when this check returns true and the device roams on
            // mobile data; when it returns false the else branch starts the download.
            checkOpenNetwork = NetworkUtils.checkNetworkOrShowDialog(this);
            if (checkOpenNetwork && NetworkUtils.isMobileNetwork(this) && NetworkUtils.isRoaming(this))
            {
                if (NetworkUtils.isRoamingAllowed(this))
                {
                    // pendingItem is set first because showDownloadProgressDialog reads it, and
                    // downloadCancelled is reset before the new task runs.
                    pendingItem = item;
                    downloadCancelled = false;
                    showDownloadProgressDialog();
                    downloadProgressDialog.show();
                    // Despite the call's name, deleteSnapFile is what marks the row and starts the
                    // CloudDownloadTask.
                    deleteSnapFile(Long.valueOf(item.getId()), item.getTitle());
                }
                else
                {
                    showRoamingAlert(item);
                }
            }
            else
            {
                pendingItem = item;
                downloadCancelled = false;
                showDownloadProgressDialog();
                downloadProgressDialog.show();
                deleteSnapFile(Long.valueOf(item.getId()), item.getTitle());
            }
        }
        else
        {
            NetworkUtils.showNoConnectionDialog(this, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String path = null;
        Logger.logDebugWithTag("BizProductivityTools", "take photo activity requestCode : " + requestCode);
        Logger.logDebugWithTag("BizProductivityTools", "take photo activity resultCode : " + resultCode);
        Logger.logDebugWithTag("BizProductivityTools", "RESULT_OK : " + RESULT_OK);

        // Any result other than RESULT_OK is only logged; no preview starts.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == cameraRequestCode || requestCode == getContentRequestCode)// take or pick photo
            {
                // Clearing the flag makes onPause unregister the receivers while the preview is in
                // front.
                receiversRegistered = false;

                Intent intent = new Intent(this, SnapPhotoPreviewActivity.class);

                // photoUri is an instance field and is null if the activity was recreated while
                // the camera ran. The static copy stored in AppConstants when the capture started
                // is used instead. A picked photo comes as the result's content URI.
                if (requestCode == getContentRequestCode)
                {
                    // The picker returns the chosen image as the result's data URI, passed on as a
                    // string.
                    path = data.getData().toString();
                }
                else if (photoUri != null)
                {
                    path = photoUri.toString();
                }
                else
                {
                    path = AppConstants.capturedPhotoPath;
                }
                intent.putExtra("SnapPhotoPath", path);
                // The preview receives "newSnap" as the string "true", which is absent when
                // openSnapFile opens an existing file.
                intent.putExtra("newSnap", "true");
                startActivity(intent);
            }
            else if (requestCode == videoRequestCode)
            {
                // the camera app may return no intent when an output file was given
                Uri videoUri = data != null ? data.getData() : null;
                String videoPath = null;
                if (videoUri == null)
                {
                    if (this.videoUri != null)
                    {
                        videoPath = this.videoUri.getPath();
                    }
                    else
                    {
                        videoPath = AppConstants.capturedVideoPath;
                    }
                    // No data URI means the video went to the file given as EXTRA_OUTPUT, or to
                    // the static copy of that path.
                    receiversRegistered = false;

                    Intent intent = new Intent(this, SnapVideoPreviewActivity.class);
                    intent.putExtra("SnapVideoSrcUri", videoPath);
                    startActivity(intent);
                }
                else
                {
                    receiversRegistered = false;

                    // The data URI is resolved through the MediaStore DATA column; moveToNext on a
                    // fresh cursor moves to its first row.
                    Cursor cursor = getContentResolver().query(videoUri,
                            null, null, null, null);
                    if (cursor != null && cursor.moveToNext())
                    {
                        videoPath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Video.Media.DATA));
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    // When the DATA lookup yields nothing, the preview gets the content URI string
                    // instead of a file path.
                    Intent intent = new Intent(this, SnapVideoPreviewActivity.class);

                    if (videoPath != null)// file://storage/emulated/0/Movies/SMW_VIDEO/1439331943536.mp4
                    {
                        intent.putExtra("SnapVideoSrcUri", videoPath);
                    }
                    else
                    // content://media/external/video/media/887
                    {
                        intent.putExtra("SnapVideoSrcUri", videoUri.toString());
                    }
                    startActivity(intent);
                }

            }
        }
        else
        {
            Logger.logDebugWithTag("BizProductivityTools", "Activity result returned Failed!");
        }

    }

    @Override
    public void onBackPressed()
    {

        // Clearing the flag makes the onPause that follows unregister the receivers; onDestroy
        // unregisters them again.
        backPressed = false;
        receiversRegistered = false;
        super.onBackPressed();
    }

    /**
     * Opens the system picker for any openable image; its result arrives with
     * getContentRequestCode and goes to the photo preview.
     */
    public void onClick(View v)
    {
        receiversRegistered = false;
        Intent photoPickIntent = new Intent();
        photoPickIntent.setType("image/*");
        photoPickIntent.setAction(android.content.Intent.ACTION_GET_CONTENT);
        photoPickIntent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
        startActivityForResult(photoPickIntent, getContentRequestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The DAO is created first because initListView, called at the end, loads rows through it.
        snapDao = new SnapRowItemListService(this);
        StorageUtil.setAppContext(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // setContentView must run before any findViewById below, or those lookups return null.
        this.setContentView(R.layout.activity_snap);
        actionMode = null;
        userAccount = CloudUtil.getAccountName(this);

        emptyImageView = (ImageView) findViewById(R.id.no_snap_document);
        emptyTextView = (TextView) findViewById(R.id.no_snap_document_textView);

        customTitleView = (RelativeLayout) getLayoutInflater().inflate(R.layout.context_action_bar_title, null);
        titleText = (TextView) customTitleView.findViewById(R.id.txt_menu_title);

        guideLayout = (LinearLayout) findViewById(R.id.snap_guide);
        // HideHintClickListener handles taps on the guide; the menu actions also trigger it
        // through performClick.
        guideLayout.setOnClickListener(new HideHintClickListener(this));

        // The guide shows only while the first-use flag is true; for a language code ending in
        // "en" its background is swapped, other languages keep the layout's own.
        if (this.isFirstClickSnap())
        {
            // judge the lang is en, if yes, change the img, if no, don't do anything
            String language = this.getResources().getConfiguration().locale.getLanguage();

            if (language.endsWith("en"))
            {
                Drawable draw = getResources().getDrawable(R.drawable.first_time_tip_snap_en);
                guideLayout.setBackgroundDrawable(draw);
            }
            guideLayout.setVisibility(View.VISIBLE);
        }

        this.initListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.activity_image_pick, menu);

        searchMenuItem = menu.findItem(R.id.action_search);
        searchViewMenuItem = menu.findItem(R.id.action_search_view);
        // The expanded search view starts hidden; selecting the search icon swaps the two items.
        searchViewMenuItem.setVisible(false);

        searchView = (SearchView) menu.findItem(R.id.action_search_view).getActionView();

        // The close button is found by ActionBarSherlock's own view id and given the app's close
        // icon.
        ImageView closeImage = (ImageView) searchView.findViewById(R.id.abs__search_close_btn);
        closeImage.setImageResource(R.drawable.ic_close);

        // Query changes go to SnapSearchListener and closing to SearchCloseListener, both holding
        // this activity.
        searchView.setOnQueryTextListener(new SnapSearchListener(this));

        searchView.setOnCloseListener(new SearchCloseListener(this));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // recycle the bitmap in photorowitems
        if (null != snapItems && snapItems.size() > 0)
        {
            ArrayList<PhotoRowItem2> items = (ArrayList<PhotoRowItem2>) snapItems;
            for (PhotoRowItem2 item : items)
            {
                if (null != item.getThumbnail() && !item.getThumbnail().isRecycled())
                {
                    item.getThumbnail().recycle();
                }
            }
        }
        actionBar = null;
        snapList = null;
        snapItems = null;
        snapAdapter = null;
        actionMode = null;
        customTitleView = null;
        titleText = null;
        videoUri = null;

        // The static dialogs are cleared here because static fields would otherwise keep a
        // reference after this activity is gone.
        downloadProgressDialog = null;
        progressDialog = null;
        pendingItem = null;
        searchView = null;
        searchMenuItem = null;
        searchViewMenuItem = null;
        emptyImageView = null;
        emptyTextView = null;

        // All four receivers are unregistered here whatever the flag says, since onPause skips
        // this while the flag is true.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelUploadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelDownloadReceiver);

        uploadReceiver = null;
        downloadReceiver = null;
        cancelUploadReceiver = null;
        cancelDownloadReceiver = null;

        // Swaps in an empty layout before super.onDestroy so the list views are dropped from the
        // window.
        setContentView(R.layout.activity_null);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Taps are ignored only while backPressed is true and the options dialog is showing.
        if (backPressed && dialog.isShowing())
        {
            // do nothing
        }
        else
        {
            // In selection mode a tap moves the single selection: the old choice is cleared, the
            // action mode is redrawn, and the title shows the new row's name.
            if (inSelectionMode)
            {
                clearSelection();
                actionMode.invalidate();
                titleText.setText(((PhotoRowItem2) snapItems.get(position)).getTitle() + " "
                        + this.getResources().getString(R.string.scan_main_action_title));
                snapList.setItemChecked(position, true);
                snapAdapter.setItemSelected(position, true);
            }
            else
            {
                String title = ((PhotoRowItem2) snapItems.get(position)).getTitle();
                long fileId = ((PhotoRowItem2) snapItems.get(position)).getId();

                // States 0 and 2 open the local file, state 1 starts a download, and any other
                // state ignores the tap.
                if (((PhotoRowItem2) snapItems.get(position)).getState() != 0
                        && ((PhotoRowItem2) snapItems.get(position)).getState() != 2)
                {
                    if (((PhotoRowItem2) snapItems.get(position)).getState() == 1)
                    {
                        startDownload(((PhotoRowItem2) parent.getItemAtPosition(position)));
                    }
                }
                else
                {
                    // A stored path of "0" makes openSnapFile use the default folder; for example
                    // state 2 with path "0" opens buildDefaultPath(333) plus the title.
                    if (!((PhotoRowItem2) snapItems.get(position)).getPath().equals("0"))
                    {
                        this.openSnapFile(title, fileId, 0);
                    }
                    else
                    {
                        this.openSnapFile(title, fileId, 1);
                    }
                }
            }
        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {

        switch (item.getItemId())
        {
            // Each of the four actions first hides the guide and stores the first-use flag as
            // false, so the hint disappears after the first action of any kind.
            case android.R.id.home:
                //remove indicator when user first use Snap
                if (guideLayout.getVisibility() == View.VISIBLE)
                {
                    guideLayout.performClick();
                    markFirstClickDone();
                }
                finish();
                break;
            case R.id.action_search:
                //remove indicator when user first use Snap
                if (guideLayout.getVisibility() == View.VISIBLE)
                {
                    guideLayout.performClick();
                    markFirstClickDone();
                }
                //expand text view to search content
                searchMenuItem.setVisible(false);
                searchViewMenuItem.setVisible(true);
                searchView.setIconified(false);
                return super.onOptionsItemSelected(item);
            case R.id.action_cam:
                //remove indicator when user first use Snap
                if (guideLayout.getVisibility() == View.VISIBLE)
                {
                    guideLayout.performClick();
                    markFirstClickDone();
                }
                //open camera
                if (StorageUtil.hasEnoughInternalMemory())
                {
                    receiversRegistered = false;

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Inserting the row makes an empty MediaStore image entry whose URI the camera
                    // writes into; the initial capacity is 3 though only one value is put.
                    ContentValues contentValuesTemp = new ContentValues(3);
                    contentValuesTemp.put("mime_type", "image/jpeg");
                    photoUri = this.getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValuesTemp);
                    // A static copy of the URI lets onActivityResult recover it when the activity
                    // was recreated and photoUri is null.
                    AppConstants.capturedPhotoPath = photoUri.toString();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    this.startActivityForResult(intent, cameraRequestCode);
                }
                else
                {
                    DialogHelper.showNoInternalMemoryDialog(this);
                }

                break;
            case R.id.action_video:
                //remove indicator when user first use Snap
                if (guideLayout.getVisibility() == View.VISIBLE)
                {
                    guideLayout.performClick();
                    markFirstClickDone();
                }
                //open video camera
                if (StorageUtil.hasEnoughInternalMemory())
                {
                    // Brand and model are read for the model check and the log; only the model
                    // decides.
                    String brand = android.os.Build.BRAND;
                    String model = android.os.Build.MODEL;
                    receiversRegistered = false;

                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    // Only listed models receive an output file and quality 1, the high-quality
                    // setting of EXTRA_VIDEO_QUALITY; other devices pick the file themselves and
                    // return its URI as the result data.
                    if (Arrays.asList(AppConstants.supportedVideoModels).contains(model))
                    {

                        Logger.logDebugWithTag("BizProductivityTools", "brand: " + brand + " model: "
                                + model);
                        videoUri = createVideoUri();
                        // createVideoUri returns null when storage is not mounted or the folder
                        // cannot be made; the camera then chooses the location itself.
                        if (videoUri != null)
                        {
                            AppConstants.capturedVideoPath = videoUri.getPath();

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                        }
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                    }

                    startActivityForResult(intent, this.videoRequestCode);

                }
                else
                {
                    DialogHelper.showNoInternalMemoryDialog(this);
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // True marks the item as handled for home, camera and video; search and unknown items
        // return the superclass result instead.
        return true;
    }

    @Override
    protected void onPause()
    {
        // While the flag is still true the receivers stay registered across the pause, for example
        // while a dialog is up; only cleared paths unregister here.
        if (!receiversRegistered)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelUploadReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelDownloadReceiver);
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers each receiver for its own local action and sets the flag, so it registers once
        // per return from a path that cleared it.
        if (!receiversRegistered)
        {
            receiversRegistered = true;
            IntentFilter uploadResultFilter = new IntentFilter();
            uploadResultFilter.addAction("SNAP_UPLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, uploadResultFilter);

            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction("SNAP_DOWNLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, downloadFilter);

            IntentFilter cancelUploadFilter = new IntentFilter();
            cancelUploadFilter.addAction("SNAP_CANCEL_UPLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(cancelUploadReceiver, cancelUploadFilter);

            IntentFilter cancelDownloadFilter = new IntentFilter();
            cancelDownloadFilter.addAction("SNAP_CANCEL_DOWNLOAD_STATUS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(cancelDownloadReceiver, cancelDownloadFilter);
        }

    }
}
