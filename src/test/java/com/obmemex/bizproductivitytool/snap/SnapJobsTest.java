/*
 * Robolectric tests, with native graphics, of the snap screen reached from home's snap tile. They
 * cover taking, previewing, saving, sharing, exporting and uploading photos and videos, and
 * listing, searching, downloading, deleting and reordering snaps. Each test begins with newRun,
 * then openSnap seeds cloud files and launches the app on a chosen SIM. The camera and gallery are
 * simulated by answering the app's capture or pick intents with files registered through the Media
 * provider, and settle flushes background work. Results are read from the list adapter, the snap
 * DAO's stored status, server storage via cloudFile, toasts, dialogs and started intents.
 */
package com.obmemex.bizproductivitytool.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.actionbarsherlock.widget.SearchView;
import com.alrarex.bbiservice.service.CloudService;
import com.mobeta.android.dslv.DragSortListView;
import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.pdf.PDFEditingActivity;
import com.obmemex.bizproductivitytool.pdf.PDFMainActivity;
import com.obmemex.bizproductivitytool.settings.SettingsFragmentActivity;
import com.obmemex.bizproductivitytool.scanner.ScanFlowTest;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.videoio.VideoWriter;
import org.opencv.videoio.Videoio;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import stubserver.CloudStorageServer;

/** The snap jobs, each from home's snap tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapJobsTest {

    /**
     * SIMs on which the app ends up with no cloud account, or with too little cloud space, as the
     * tests using them confirm through the no-account and no-cloud-memory messages.
     */
    static final String NO_CLOUD_IMSI = "001010000000004";
    static final String SMALL_CLOUD_IMSI = "001010000000009";

    /** A new run of the app on a device whose cloud holds no snaps of earlier runs. */
    @Before
    public void newRun() throws Exception {
        AppRun.freshProcess();
        if (CloudStorageServer.STORE.exists()) {
            try (Stream<java.nio.file.Path> s = Files.walk(CloudStorageServer.STORE.toPath())) {
                // Removes every path containing /MySnap, for any account or device, and leaves
                // other cloud content in place. Paths are deleted deepest first through the
                // reverse sort, because File.delete fails on a directory that still holds files.
                s.filter(p -> p.toString().contains("/MySnap")).sorted(Comparator.reverseOrder())
                        .forEach(p -> p.toFile().delete());
            }
        }
    }

    // ---- the jobs ----

    @Test
    public void listShowsCloudSnapsGuideAndSearch() throws Exception {
        // Two snaps exist only in the cloud. The list shows both with the guide overlay and no
        // empty-list notice, and a cloud-only row starts in state 1.
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI, "snap_beach.jpg", "snap_clip.mp4");
        assertEquals(View.VISIBLE, snap.guideLayout.getVisibility());
        assertEquals(View.GONE, snap.findViewById(R.id.no_snap_document).getVisibility());
        assertEquals(2, snap.snapAdapter.getCount());
        assertEquals(1, row(snap, "snap_beach.jpg").getState());

        // Opening search hides the guide, and a query filters rows by title. Clearing the query
        // and then closing the search view restores both rows and the search menu item.
        menu(snap, R.id.action_search);
        assertEquals(View.GONE, snap.guideLayout.getVisibility());
        SearchView search = (SearchView) snap.searchViewMenuItem.getActionView();
        search.setQuery("clip", false);
        assertEquals(1, snap.snapAdapter.getCount());
        assertEquals("snap_clip.mp4", ((PhotoRowItem2) snap.snapAdapter.getItem(0)).getTitle());
        search.setQuery("", false);
        search.findViewById(R.id.abs__search_close_btn).performClick();
        assertTrue(snap.searchMenuItem.isVisible());
        assertEquals(2, snap.snapAdapter.getCount());
        // After snap has been opened once, the firstClickSnap flag is stored as false.
        assertFalse(snap.getSharedPreferences("SnapKey", 0).getBoolean("firstClickSnap", true));
    }

    @Test
    public void photoIsTakenRotatedSavedAndUploaded() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI);
        // An empty list shows the no-snap notice.
        assertEquals(View.VISIBLE, snap.findViewById(R.id.no_snap_document).getVisibility());
        SnapPhotoPreviewActivity preview = takePhoto(snap);
        menu(preview, R.id.action_rotate);
        menu(preview, R.id.action_save);
        SnapMainActivity list = (SnapMainActivity) go(preview);
        assertNotNull(list);

        PhotoRowItem2 row = (PhotoRowItem2) list.snapAdapter.getItem(0);
        // Saved snaps live under type path 333, with the row title as the file name.
        File saved = new File(StorageUtil.buildTypePath(333) + row.getTitle());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding bounds only reads the header, which gives the image type and size without
        // loading any pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        assertTrue("the rotation is saved", o.outWidth > o.outHeight);
        // Upload runs in services that waitWithServices keeps running. Once the row reaches status
        // 2, the file is expected in cloud storage and the success toast is expected.
        assertTrue(AppRun.waitWithServices(() -> state(list, row.getTitle()) == 2, 20000));
        assertTrue(cloudFile(row.getTitle()).isFile());
        assertTrue(AppRun.waitFor(() -> list.getString(R.string.action_upload_from_cloud_success)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void photoIsSharedAndExportedToAOnePagePdfInTheEditor() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI);
        SnapPhotoPreviewActivity preview = takePhoto(snap);
        menu(preview, R.id.action_share);
        // The shared file sits directly in the type path 333 directory and exists on disk.
        File shared = sharedFile();
        assertTrue(shared.getParent().equals(new File(StorageUtil.buildTypePath(333)).getPath()) && shared.isFile());

        preview = takePhoto(snap);
        menu(preview, R.id.action_export_pdf);
        // Waits until a PDFMainActivity start is queued without consuming it, so go can take that
        // start next.
        AppRun.waitFor(() -> opens(PDFMainActivity.class), 20000);
        Activity pdfList = go(preview);
        assertEquals(PDFMainActivity.class, pdfList.getClass());
        // The list receives the PDF's file name, resolved here against type path 222, and the
        // exported document holds exactly one page.
        String pdf = pdfList.getIntent().getStringExtra("fileName");
        try (PDDocument d = Loader.loadPDF(new File(StorageUtil.buildTypePath(222), pdf))) {
            assertEquals(1, d.getNumberOfPages());
        }
        // The PDF list in turn opens the editor.
        assertEquals(PDFEditingActivity.class, go(pdfList).getClass());
    }

    @Test
    public void backFromANewPhotoAsksAndOkOnlySaves() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI);
        SnapPhotoPreviewActivity preview = takePhoto(snap);
        preview.onBackPressed();
        // The neutral button keeps the preview open and closes the dialog.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(preview.isFinishing());
        assertNull(AppRun.dialog());

        preview.onBackPressed();
        button(DialogInterface.BUTTON_POSITIVE);
        settle();
        // Saving on back queues an ACTION_MAIN start rather than a chooser, and go follows it to
        // the snap list, which holds the new snap.
        assertEquals("saving on the way back shares nothing", Intent.ACTION_MAIN,
                shadowOf(preview).peekNextStartedActivity().getAction());
        SnapMainActivity list = (SnapMainActivity) go(preview);
        assertEquals(1, list.snapAdapter.getCount());
    }

    @Test
    public void videoIsRecordedPlayedSavedUploadedAndOpened() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI);
        SnapVideoPreviewActivity preview = recordVideo(snap);
        preview.findViewById(R.id.btn_playVideo).performClick();
        assertEquals(View.VISIBLE, preview.videoView.getVisibility());
        // Pressing play shows the video view and starts playback.
        assertTrue(preview.videoView.isPlaying());

        menu(preview, R.id.action_save);
        SnapMainActivity list = (SnapMainActivity) go(preview);
        PhotoRowItem2 row = (PhotoRowItem2) list.snapAdapter.getItem(0);
        assertTrue(row.getTitle().endsWith(".mp4"));
        // Media.files.get(0) is the camera's recording, the first file the provider handed out in
        // this test. Equal lengths show that the saved and uploaded files carry the whole
        // recording.
        assertEquals(Media.files.get(0).length(), new File(StorageUtil.buildTypePath(333) + row.getTitle()).length());
        assertTrue(AppRun.waitWithServices(() -> state(list, row.getTitle()) == 2, 20000));
        assertEquals(Media.files.get(0).length(), cloudFile(row.getTitle()).length());

        // Reloading rebuilds the rows before the tap, and tapping a video row opens the video
        // preview with the title passed as SnapVideoTitle.
        list.loadSnapList(null);
        tap(list, row.getTitle());
        SnapVideoPreviewActivity opened = (SnapVideoPreviewActivity) go(list);
        assertEquals(row.getTitle(), opened.getIntent().getStringExtra("SnapVideoTitle"));
    }

    @Test
    public void videoIsSharedAndBackAsksBeforeDropping() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI);
        SnapVideoPreviewActivity preview = recordVideo(snap);
        preview.onBackPressed();
        button(DialogInterface.BUTTON_NEGATIVE);
        // Declining on back drops the recording: an ACTION_MAIN start is queued and no snap batch
        // is stored.
        assertNotNull(started(Intent.ACTION_MAIN));
        assertEquals(0, new SnapRowItemListService(snap).getSnapBatchList().size());

        // The second recording is the provider's second file, and sharing sends it under an .mp4
        // name.
        preview = recordVideo(snap);
        menu(preview, R.id.action_share);
        File shared = sharedFile();
        assertTrue(shared.getName().endsWith(".mp4") && shared.isFile());
    }

    @Test
    public void photoPickedFromTheGalleryOpensThePreview() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI);
        // The gallery row is created before the pick, so the provider can resolve the returned URI
        // to its file.
        Uri picked = snap.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writeJpeg(Media.file(picked), 0xFF00AA00);
        // The second child of the content root's first child starts the picker. The test then
        // answers that GET_CONTENT request with the picked URI.
        ViewGroup content = (ViewGroup) snap.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(snap, Intent.ACTION_GET_CONTENT);
        shadowOf(snap).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        SnapPhotoPreviewActivity preview = (SnapPhotoPreviewActivity) go(snap);
        assertNotNull(((ImageView) preview.findViewById(R.id.snapPhotoPreviewImageView)).getDrawable());
    }

    @Test
    public void savedPhotoOpensAndALostOneIsToldSo() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI);
        SnapPhotoPreviewActivity preview = takePhoto(snap);
        menu(preview, R.id.action_save);
        SnapMainActivity list = (SnapMainActivity) go(preview);
        String title = ((PhotoRowItem2) list.snapAdapter.getItem(0)).getTitle();
        assertTrue(AppRun.waitWithServices(() -> state(list, title) == 2, 20000));
        list.loadSnapList(null);

        tap(list, title);
        SnapPhotoPreviewActivity opened = (SnapPhotoPreviewActivity) go(list);
        // Tapping a local snap opens the preview on its file under type path 333.
        assertEquals(StorageUtil.buildTypePath(333) + title, opened.getIntent().getStringExtra("SnapPhotoPath"));
        opened.onBackPressed();
        // An unchanged snap closes on back without asking.
        assertTrue("an unchanged snap closes without asking", opened.isFinishing());

        new File(StorageUtil.buildTypePath(333) + title).delete();
        tap(list, title);
        // Once the local file is deleted, the tap only toasts.
        assertEquals("File is lost.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudSnapDownloadCancelsThenDownloadsAndOpens() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI, "snap_beach.jpg", "snap_sea.jpg");
        // The returned latch is counted down in the finally block, so the slowed filedownload
        // requests are released even if a step inside fails.
        CountDownLatch network = AppRun.slowNetwork(new AtomicInteger(), "filedownload");
        try {
            tap(snap, "snap_sea.jpg");
            // While the download is held, the row shows status 5. Pressing the progress dialog's
            // positive button cancels it, after which the row returns to 1 and no screen opens.
            assertEquals(5, state(snap, "snap_sea.jpg"));
            AppRun.runServices();
            SnapMainActivity.downloadProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        } finally {
            network.countDown();
        }
        assertTrue(AppRun.waitWithServices(() -> !SnapMainActivity.downloadProgressDialog.isShowing()
                && state(snap, "snap_sea.jpg") == 1, 20000));
        ScanFlowTest.transfersEnded();
        assertNull(shadowOf(snap).getNextStartedActivity());

        tap(snap, "snap_beach.jpg");
        AppRun.waitWithServices(() -> opens(SnapPhotoPreviewActivity.class), 20000);
        SnapPhotoPreviewActivity preview = (SnapPhotoPreviewActivity) go(snap);
        assertEquals(StorageUtil.buildTypePath(333) + "snap_beach.jpg", preview.getIntent().getStringExtra("SnapPhotoPath"));
        // An unheld download opens the preview on the local copy under type path 333 and leaves
        // the row at status 2.
        assertEquals(2, state(snap, "snap_beach.jpg"));
    }

    @Test
    public void snapIsDeletedOrKeptByCancelReorderedAndSharedFromItsMenu() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI, "snap_a.jpg", "snap_b.jpg", "snap_c.jpg");
        List<String> before = titles(snap);
        ((DragSortListView) snap.findViewById(R.id.mSnapList)).moveItem(0, 2);
        // moveItem(0, 2) moves the first row to the third place, so the old first title ends up at
        // index 2.
        assertEquals(before.get(0), titles(snap).get(2));

        // Delete removes the row from the list at once. Negative on the confirmation brings it
        // back, while positive removes it for good, leaving two batches stored and no cloud copy.
        rowMenu(snap, "snap_a.jpg", 0);
        assertNull(row(snap, "snap_a.jpg"));
        button(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(row(snap, "snap_a.jpg"));

        rowMenu(snap, "snap_a.jpg", 0);
        button(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertNull(row(snap, "snap_a.jpg"));
        assertEquals(2, new SnapRowItemListService(snap).getSnapBatchList().size());
        assertFalse(cloudFile("snap_a.jpg").exists());

        rowMenu(snap, "snap_b.jpg", 1);
        // Share also works through the row menu, and the chooser carries the snap's own file.
        AppRun.waitWithServices(() -> shadowOf(snap).peekNextStartedActivity() != null, 20000);
        assertEquals("snap_b.jpg", sharedFile().getName());
    }

    @Test
    public void snapSavedOfflineUploadsFromItsCloudIconAskingWhenRoaming() throws Exception {
        SnapMainActivity list = savedOffline();
        String title = titles(list).get(0);
        // A snap saved offline stays at status 0.
        assertEquals(0, state(list, title));

        // With roaming data the cloud button asks first, and declining leaves the status
        // unchanged.
        network(ConnectivityManager.TYPE_MOBILE, true);
        rowView(list, title).findViewById(R.id.btn_cloud).performClick();
        assertEquals(list.getString(R.string.alert_roam), message());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, state(list, title));

        // On Wi-Fi without roaming the upload starts at once: status 3 with the loading overlay
        // shown, then status 2 with the file in cloud storage and the success toast.
        network(ConnectivityManager.TYPE_WIFI, false);
        rowView(list, title).findViewById(R.id.btn_cloud).performClick();
        settle();
        assertEquals(3, state(list, title));
        assertEquals(View.VISIBLE, rowView(list, title).findViewById(R.id.loading_overlay).getVisibility());
        assertTrue(AppRun.waitWithServices(() -> state(list, title) == 2, 20000));
        assertTrue(cloudFile(title).isFile());
        assertTrue(AppRun.waitFor(() -> list.getString(R.string.action_upload_from_cloud_success)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void runningUploadIsCancelledFromItsRow() throws Exception {
        SnapMainActivity snap = openSnap(AppRun.SUPPORTED_IMSI);
        SnapPhotoPreviewActivity preview = takePhoto(snap);
        menu(preview, R.id.action_save);
        SnapMainActivity list = (SnapMainActivity) go(preview);
        String title = titles(list).get(0);
        // Upload requests are held so that the cancel button hits a running upload; the release in
        // the finally block lets them go even if a step fails.
        CountDownLatch network = AppRun.slowNetwork(new AtomicInteger(), "uploaditem");
        try {
            AppRun.runServices();
            rowView(list, title).findViewById(R.id.cancel_button).performClick();
            button(DialogInterface.BUTTON_POSITIVE);
            settle();
        } finally {
            network.countDown();
        }
        // After the cancel, the progress dialog closes, the row returns to status 0 and the file
        // never reaches the cloud.
        assertTrue(AppRun.waitWithServices(() -> !SnapMainActivity.progressDialog.isShowing() && state(list, title) == 0, 20000));
        ScanFlowTest.transfersEnded();
        assertFalse(cloudFile(title).exists());
    }

    @Test
    public void failedUploadIsToldAsAFailure() throws Exception {
        SnapMainActivity list = savedOffline();
        String title = titles(list).get(0);
        network(ConnectivityManager.TYPE_WIFI, false);
        // Replaces the cached session id; the upload made with it is expected to end with the
        // failure toast and leave status 0.
        CloudService.sessionId = "ended";
        rowView(list, title).findViewById(R.id.btn_cloud).performClick();
        assertTrue(AppRun.waitFor(() -> list.getString(R.string.action_upload_from_cloud_fail)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(0, state(list, title));
    }

    @Test
    public void withoutCloudAccountSnapStaysLocalAndUploadLeadsToAccountSettings() throws Exception {
        SnapMainActivity snap = openSnap(NO_CLOUD_IMSI);
        SnapPhotoPreviewActivity preview = takePhoto(snap);
        menu(preview, R.id.action_save);
        SnapMainActivity list = (SnapMainActivity) go(preview);
        String title = titles(list).get(0);
        // Without a cloud account, the saved snap is looked up through buildDefaultPath rather
        // than buildTypePath.
        assertTrue(new File(StorageUtil.buildDefaultPath(333) + title).isFile());
        assertEquals(0, state(list, title));

        rowView(list, title).findViewById(R.id.btn_cloud).performClick();
        assertEquals(list.getString(R.string.no_account_login_msg), message());
        // Accepting the no-account dialog opens settings with the account-management layout as
        // fragment_id.
        button(DialogInterface.BUTTON_POSITIVE);
        Activity settings = go(list);
        assertEquals(SettingsFragmentActivity.class, settings.getClass());
        assertEquals(R.layout.fragment_setting_account_manage, settings.getIntent().getIntExtra("fragment_id", 0));
    }

    @Test
    public void withoutCloudSpaceSnapIsSavedLocallyAndNotUploaded() throws Exception {
        SnapMainActivity snap = openSnap(SMALL_CLOUD_IMSI);
        SnapPhotoPreviewActivity preview = takePhoto(snap);
        menu(preview, R.id.action_save);
        // With too little cloud space, saving asks first. Positive saves locally only, and the
        // cloud button later shows the no-memory dialog while the status stays 0.
        assertEquals(preview.getString(R.string.no_cloud_memory_and_save_dialog_msg), message());
        button(DialogInterface.BUTTON_POSITIVE);
        SnapMainActivity list = (SnapMainActivity) go(preview);
        String title = titles(list).get(0);
        assertEquals(0, state(list, title));

        rowView(list, title).findViewById(R.id.btn_cloud).performClick();
        settle();
        assertEquals(list.getString(R.string.no_cloud_memory_dialog_msg), message());
        assertEquals(0, state(list, title));
    }

    // ---- helpers ----

    /** A photo saved while the device had no data connection: the list it goes back to. */
    static SnapMainActivity savedOffline() throws Exception {
        // The connection is cut after the shot but before saving, so positive on the save dialog
        // stores a snap that stays at status 0.
        SnapPhotoPreviewActivity preview = takePhoto(openSnap(AppRun.SUPPORTED_IMSI));
        network(null, false);
        menu(preview, R.id.action_save);
        button(DialogInterface.BUTTON_POSITIVE);
        return (SnapMainActivity) go(preview);
    }

    /** The device's data connection: none, or of the given type, roaming or not. */
    public static void network(Integer type, boolean roaming) {
        // A null type leaves no active network; otherwise a connected NetworkInfo of that type is
        // installed. Roaming lives on TelephonyManager and is set in both cases.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setIsNetworkRoaming(roaming);
    }

    static View rowView(SnapMainActivity snap, String title) {
        // Builds a fresh row view from the adapter with nothing to recycle instead of reading an
        // on-screen child, so it works for rows that are not laid out. Clicks on it reach whatever
        // the adapter bound to that view.
        return snap.snapAdapter.getView(titles(snap).indexOf(title), null, (ViewGroup) snap.findViewById(R.id.mSnapList));
    }

    static String message() {
        // Reads the latest dialog's message; unlike SettingsTest.message, it throws when the
        // dialog has none.
        return shadowOf((AlertDialog) AppRun.dialog()).getMessage().toString();
    }

    /**
     * Clicks a button of the latest alert dialog, then idles the main looper so the listener and
     * anything it posts have run before the next step.
     */
    static void button(int which) {
        ((AlertDialog) AppRun.dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean opens(Class<? extends Activity> screen) {
        // Only peeks, leaving the intent queued, so a following go or started still finds it.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
    }

    /** The first activity started with this action since the last look, or null. */
    static Intent started(String action) {
        Intent i;
        // Discards each start with a different action along the way, and returns null once the
        // queue runs dry.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !action.equals(i.getAction())) {
        }
        return i;
    }

    /** The file that the share chooser started last sends. */
    static File sharedFile() throws Exception {
        settle();
        Intent chooser = started(Intent.ACTION_CHOOSER);
        // Unwraps the chooser's inner send intent and treats its stream URI's path as a file path,
        // which matches the file only for file URIs.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The camera app records into the gallery and hands back the recording's content URI. */
    static SnapVideoPreviewActivity recordVideo(SnapMainActivity snap) throws Exception {
        menu(snap, R.id.action_video);
        ShadowActivity.IntentForResult cam = startedForResult(snap, MediaStore.ACTION_VIDEO_CAPTURE);
        // The video is registered with the provider before the camera answers, so the result can
        // return a content URI whose file the provider knows.
        Uri video = snap.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writeVideo(Media.file(video));
        shadowOf(snap).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().setData(video));
        return (SnapVideoPreviewActivity) go(snap);
    }

    static void tap(SnapMainActivity snap, String title) throws Exception {
        ListView list = (ListView) snap.findViewById(R.id.mSnapList);
        int i = titles(snap).indexOf(title);
        // Clicks through the list with a freshly built row view, passing the index as both
        // position and id, then lets the work it started finish.
        list.performItemClick(snap.snapAdapter.getView(i, null, list), i, i);
        settle();
    }

    /** Long-press on the row, then the option (0 Delete, 1 Share) of its menu. */
    static void rowMenu(SnapMainActivity snap, String title, int option) throws Exception {
        ListView list = (ListView) snap.findViewById(R.id.mSnapList);
        int i = titles(snap).indexOf(title);
        // Calls the long-click listener directly, with no view. The menu it opens is snap.dialog,
        // whose custom area holds the options list two levels down.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        ViewGroup custom = (ViewGroup) snap.dialog.findViewById(android.R.id.custom);
        ListView options = (ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        // The option index is passed as both position and id.
        options.performItemClick(null, option, option);
        settle();
    }

    static List<String> titles(SnapMainActivity snap) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < snap.snapAdapter.getCount(); i++) {
            t.add(((PhotoRowItem2) snap.snapAdapter.getItem(i)).getTitle());
        }
        return t;
    }

    /** The app started on a SIM of the given IMSI (its cloud holding the given snaps), then home's snap tile. */
    static SnapMainActivity openSnap(String imsi, String... cloudSnaps) throws Exception {
        // Registers Media under the authority media, so the MediaStore URIs the app uses resolve
        // to it. Each setup creates a new provider, whose onCreate empties the shared file list.
        Robolectric.setupContentProvider(Media.class, "media");
        AppRun.startServers();
        android.app.Application app = AppRun.device(imsi);
        for (String name : cloudSnaps) {
            // Cloud snaps are written before the app starts, so its first listing finds them; .jpg
            // names get a picture and any other name gets a video.
            File f = cloudFile(name, app);
            f.getParentFile().mkdirs();
            if (name.endsWith(".jpg")) {
                writeJpeg(f, 0xFF2266AA);
            } else {
                writeVideo(f);
            }
        }
        Activity home = AppRun.home();
        // Consumes the first screen home starts, so that go(home) after the tile click picks up
        // the snap list.
        AppRun.next(home, 2000);
        settle();
        home.findViewById(R.id.btn_snap).performClick();
        return (SnapMainActivity) go(home);
    }

    /** The next screen 'from' opens; 'from' is paused, as Android does when another screen comes up. */
    static Activity go(Activity from) throws Exception {
        Activity to = AppRun.next(from, 5000);
        if (to != null) {
            // Pausing only when a screen actually opened leaves from running when nothing replaced
            // it.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        }
        return to;
    }

    /** Lets the background tasks started so far finish, and the main thread take their results. */
    static void settle() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        // Waits up to 30 seconds for the marker, then a fixed 200 ms, since the second condition
        // never holds; neither result is checked.
        AppRun.waitFor(done::get, 30000);
        AppRun.waitFor(() -> false, 200);
    }

    static void menu(Activity a, int id) throws Exception {
        shadowOf(a).clickMenuItem(id);
        settle();
    }

    static ShadowActivity.IntentForResult startedForResult(Activity a, String action) {
        ShadowActivity.IntentForResult r;
        // Drops requests with other actions along the way, and returns null if none matches.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null && !action.equals(r.intent.getAction())) {
        }
        return r;
    }

    /** The camera app takes a shot into the output the app gave it. */
    static SnapPhotoPreviewActivity takePhoto(SnapMainActivity snap) throws Exception {
        menu(snap, R.id.action_cam);
        ShadowActivity.IntentForResult cam = startedForResult(snap, MediaStore.ACTION_IMAGE_CAPTURE);
        // The app chooses the output through EXTRA_OUTPUT; it must be a Media URI, because
        // Media.file resolves it by id.
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(Media.file(out), 0xFF3366CC);
        // The result carries no data, since the photo is already in the output file.
        shadowOf(snap).receiveResult(cam.intent, Activity.RESULT_OK, new Intent());
        return (SnapPhotoPreviewActivity) go(snap);
    }

    static void writeJpeg(File f, int color) throws Exception {
        // A 640 by 480 bitmap filled with one ARGB colour, compressed as JPEG at quality 90.
        Bitmap bm = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bm).drawColor(color);
        try (FileOutputStream os = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
    }

    /** One second of Motion-JPEG video (an AVI, whatever the name). */
    static void writeVideo(File f) {
        // Loads the native OpenCV library that the org.opencv classes call into.
        org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
        File avi = new File(f.getPath() + ".avi");
        // Ten frames at 10 fps make the one second. Size takes width 160 and height 120, which
        // matches the Mat's 120 rows by 160 columns with three 8-bit channels.
        VideoWriter w = new VideoWriter(avi.getPath(), Videoio.CAP_OPENCV_MJPEG, VideoWriter.fourcc('M', 'J', 'P', 'G'), 10,
                new Size(160, 120));
        for (int i = 0; i < 10; i++) {
            // The first channel rises by 20 per frame, from 0 to 180, so the frames differ.
            w.write(new Mat(120, 160, CvType.CV_8UC3, new Scalar(20 * i, 100, 200)));
        }
        w.release();
        // The video is written under an .avi name and then renamed to the requested name; the
        // assertion fails if the rename does not happen.
        assertTrue(avi.renameTo(f));
    }

    static File cloudFile(String name) {
        return cloudFile(name, RuntimeEnvironment.getApplication());
    }

    static File cloudFile(String name, android.content.Context c) {
        // Only cloud1's storage is used, in a folder named by the device identifier of the given
        // context.
        return new File(CloudStorageServer.STORE, "cloud1/MobileOffice/" + DeviceInfo.getDeviceIdentifier(c) + "/MySnap/" + name);
    }

    static PhotoRowItem2 row(SnapMainActivity snap, String title) {
        for (int i = 0; i < snap.snapAdapter.getCount(); i++) {
            PhotoRowItem2 r = (PhotoRowItem2) snap.snapAdapter.getItem(i);
            if (r.getTitle().equals(title)) {
                return r;
            }
        }
        return null;
    }

    static int state(SnapMainActivity snap, String title) {
        // The status comes from the snap DAO's stored record for the row's id, not from the row
        // item. A title that is not listed makes row return null, so this throws.
        return snap.snapDao.findSnapFileInfoByFileId(row(snap, title).getId()).getStatus();
    }

    /** The device's MediaStore: each row names a file in shared storage. */
    public static class Media extends ContentProvider {
        /**
         * Static, so helpers can resolve URIs without the provider instance, and shared by every
         * provider created in the process; the n-th file inserted has id n.
         */
        static final List<File> files = new ArrayList<>();

        static File file(Uri uri) {
            // Ids start at 1, so id 1 maps to index 0.
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public boolean onCreate() {
            files.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            boolean video = uri.getPath().contains("video");
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            dir.mkdirs();
            // Names use the count before adding: the first insert is IMG_0.jpg or VID_0.avi and
            // gets id 1, and the second gets id 2. Video names end in .avi.
            files.add(new File(dir, (video ? "VID_" : "IMG_") + files.size() + (video ? ".avi" : ".jpg")));
            return ContentUris.withAppendedId(uri, files.size());
        }

        /**
         * Answers every query with one row that holds the file's absolute path in the DATA column,
         * and ignores the projection, selection and order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {file(uri).getAbsolutePath()});
            return c;
        }

        /**
         * getType, delete and update do nothing, answering null, 0 and 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
