/*
 * Runs the app's Dropbox jobs end to end under Robolectric. Each test links an account through the
 * settings screen and lays out files either in the local account folder or in this device's folder
 * under the Dropbox root. It then starts the same tasks the screens start and waits for files,
 * queue rows or broadcasts to show the outcome. The @Before step points bpt.dropboxRoot at a fresh
 * folder, clears the back end's statics with newProcess, starts the servers and empties external
 * storage before launching home. Helpers share the fields home, accounts, root and device, so
 * openAccounts must run before fragment, and linkDropbox before any task that needs a session.
 */
package com.alrarex.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrarex.dropbox.database.BackgroundTask;
import com.alrarex.dropbox.database.Downloader;
import com.alrarex.dropbox.database.NotificationHelper;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.database.Uploader;
import com.alrarex.dropbox.model.PathInfo;
import com.alrarex.dropbox.model.TransferRecord;
import com.alrarex.dropbox.service.BackgroundDownloadService;
import com.alrarex.dropbox.service.BackgroundUploadService;
import com.alrarex.dropbox.service.DropboxSession;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.android.AuthActivity;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.scanner.BrowseCloudScan;
import com.obmemex.bizproductivitytool.cloudlogin.CancelDownloadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CancelUploadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudDownloadTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudRemoveTask;
import com.obmemex.bizproductivitytool.cloudlogin.CloudRenameTask;
import com.obmemex.bizproductivitytool.cloudlogin.RenameTask;
import com.obmemex.bizproductivitytool.cloudlogin.UploadTask;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.settings.AccountManagerFragment;
import com.obmemex.bizproductivitytool.settings.SettingListDetailActivity;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The Dropbox jobs, each from the app's start (launcher, home, settings' accounts) on the local-folder Dropbox
 * stand-in (bpt.dropboxRoot, a new folder per test), driving the cloud tasks the way the app's screens start them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropboxJobsTest {

    /**
     * The cloud type passed to every task and used to look up saved accounts.
     */
    static final String D = AppConstants.CLOUD_DROPBOX;

    /**
     * JUnit removes this folder after each test; start creates the Dropbox root inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced by launch() when a test relaunches, so helpers always use the latest home.
     */
    Activity home;
    /**
     * Set by openAccounts; fragment() and the linking steps read its activity.
     */
    ActivityController<SettingListDetailActivity> accounts;
    File root;
    /**
     * The device identifier that names this device's folder under MobileOffice in the Dropbox
     * root.
     */
    String device;

    @Before
    public void start() throws Exception {
        // Set before newProcess and the servers start, so the app sees this test's empty folder as
        // the Dropbox.
        root = tmp.newFolder("dropbox");
        System.setProperty("bpt.dropboxRoot", root.getPath());
        newProcess();
        AppRun.startServers();
        AppRun.device(AppRun.SUPPORTED_IMSI);
        // one storage for the app, as on a device (StorageUtil keeps the folder of the first run in this JVM), emptied
        File storage = (File) get(StorageUtil.class, "externalStorageDir");
        // Robolectric's external storage points at that same folder, which is then wiped and
        // recreated so files from an earlier test cannot turn up in lists or uploads.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        deleteTree(storage);
        storage.mkdirs();
        home = launch();
        // Read only after launch because it takes the activity; remote() builds every Dropbox path
        // from it.
        device = DeviceInfo.getDeviceIdentifier(home);
    }

    /** Clears what a new process would not have: the Dropbox back-end's static state. */
    static void newProcess() throws Exception {
        set(TransferDatabase.class, "instance", null);
        set(DropboxSession.class, "authSession", null);
        set(DropboxSession.class, "accessToken", null);
        set(NotificationHelper.class, "instance", null);
        // The static cancel flags are reset as well, since a cancel left set by one test would
        // carry into the next.
        Uploader.uploadCancelled = false;
        Downloader.cancelled = false;
        AppConstants.cachedCloudType = null;
    }

    /**
     * Writes a field by reflection, private ones included; the null receiver means it only works
     * for static fields.
     */
    static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Same lookup as set but with no throws clause: reflection failures become AssertionError,
     * which lets it sit inside the waitFor condition in restoreSessionFromStoredToken.
     */
    static Object get(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher activity to home, through the first start's terms page. */
    static Activity launch() throws Exception {
        Activity home = AppRun.home();
        AppRun.next(home, 2000);
        assertTrue(AppRun.waitFor(() -> AppRun.dialog() == null, 20000)); // home's sign-in, behind its progress dialog
        return home;
    }

    /** Home's settings button, then the settings list's first row: the account screen. */
    AccountManagerFragment openAccounts() throws Exception {
        home.findViewById(R.id.btn_mainSettings).performClick();
        FragmentActivity settings = (FragmentActivity) AppRun.next(home, 2000);
        // The settings list fragment is found by its tag, and clicking its first row starts the
        // detail activity.
        ListView rows = ((ListFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("setting_item_list")).getListView();
        rows.performItemClick(null, 0, 0);
        // Robolectric only records activities that are started, so the detail activity is built
        // from the intent that settings started and is driven through setup to resumed.
        accounts = Robolectric.buildActivity(SettingListDetailActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        assertTrue(AppRun.waitFor(() -> AppRun.dialog() == null, 20000)); // the screen's own sign-in
        return fragment();
    }

    /**
     * Looked up in item_detail_container on each call rather than kept in a field.
     */
    AccountManagerFragment fragment() {
        return (AccountManagerFragment) accounts.get().getSupportFragmentManager()
                .findFragmentById(R.id.item_detail_container);
    }

    /** The Dropbox header's add dialog, OK, the sign-in stand-in, back on the account screen. */
    ListView linkDropbox() throws Exception {
        ListView list = (ListView) openAccounts().getView().findViewById(R.id.accounts_listview);
        // row() finds the Dropbox header by its title. Clicking it opens the add dialog, whose
        // default box is ticked before OK.
        list.performItemClick(null, row(list, "Dropbox"), 0);
        Dialog add = AppRun.dialog();
        ((CheckBox) add.findViewById(R.id.checkbox_default)).setChecked(true);
        add.findViewById(R.id.btn_ok).performClick();
        // OK must start the Dropbox library's AuthActivity, which the test never runs.
        assertTrue(AppRun.next(accounts.get(), 2000) instanceof AuthActivity);
        // Reset first, so the wait below sees only the toast raised by this sign-in.
        ShadowToast.reset();
        // Cycling the account screen from pause to resume plays the return from sign-in, after
        // which a toast is awaited.
        accounts.pause().stop().restart().start().resume();
        assertTrue(AppRun.waitFor(() -> ShadowToast.getLatestToast() != null, 20000));
        return list;
    }

    /**
     * Linear search by title over the adapter; returns -1 when no row matches.
     */
    static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((AccountItem) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rows are PathInfo: srcPath carries the account email, fileName the access key and remoteName
     * the secret, as the tests below check.
     */
    ArrayList tokens() {
        return TransferDatabase.getInstance(home).getAllTokens();
    }

    /**
     * Counts queued rows of types 1 and 2 together; the waits use 0 as the sign that all transfer
     * work has finished.
     */
    int queued() {
        TransferDatabase db = TransferDatabase.getInstance(home);
        return db.getFilesByTransferType(1).size() + db.getFilesByTransferType(2).size();
    }

    /** The account's local folder, as the app lays it out. */
    File local(String path) {
        // Paths take a leading slash: local("/MyPDF/Report.pdf") is
        // MobileOffice/DROPBOX/<email>/MyPDF/Report.pdf on external storage, and local("") is the
        // account folder itself.
        return new File(Environment.getExternalStorageDirectory(), "MobileOffice/DROPBOX/" + DropboxAPI.email() + path);
    }

    /** This device's folder in the Dropbox. */
    File remote(String path) {
        // Same scheme on the Dropbox side: remote("/MySnap/Shot.jpg") is
        // <root>/MobileOffice/<device>/MySnap/Shot.jpg.
        return new File(root, "MobileOffice/" + device + path);
    }

    static byte[] jpeg(int w, int h) {
        // A blank bitmap of the given size saved at JPEG quality 90; only its bytes and, when
        // browsing, its dimensions matter.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File write(File f, byte[] data) throws Exception {
        // Missing parent folders are created first, so callers can write deep paths directly.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static void deleteTree(File f) {
        // Children go first because File.delete fails on a non-empty folder; listFiles returns
        // null for a plain or missing file, which ends the recursion.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }

    static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** Collects the app's local broadcasts of the action. */
    List<Intent> heard(String... actions) {
        // The returned list is live: the receiver adds to it as broadcasts arrive, and tests poll
        // its size.
        List<Intent> got = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction(a);
        }
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, filter);
        return got;
    }

    @Test
    public void linkAccountFromSettingsShowsQuotaAndLinkingAgainKeepsOneAccount() throws Exception {
        // 3 KB placed in the root before linking makes the account's quota line start with 3K/.
        write(new File(root, "old.bin"), new byte[3 * 1024]);
        ListView list = linkDropbox();
        assertEquals("Signed in to " + DropboxAPI.email() + ".", ShadowToast.getTextOfLatestToast());
        // The first token's fields must match the linked email and the ACCESS_KEY stored in the
        // prefs preferences.
        PathInfo token = (PathInfo) tokens().get(0);
        assertEquals(DropboxAPI.email(), token.srcPath);
        assertEquals(token.fileName, home.getSharedPreferences("prefs", 0).getString("ACCESS_KEY", null));
        ArrayList saved = new AccountListService(home).getAccountsByType(D);
        assertEquals(1, saved.size());
        int at = row(list, DropboxAPI.email());
        TextView quota = (TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.accountQuota);
        assertTrue(quota.getText().toString(), quota.getText().toString().startsWith("3K/"));

        // the add dialog's OK for Dropbox once more (home's header offers it only while no Dropbox account exists)
        Spinner type = new Spinner(home);
        // A bare Spinner set to the Dropbox entry of SUPPORTED_CLOUD_TYPES gives onDialogConfirm
        // the same choice the dialog would.
        type.setAdapter(new ArrayAdapter<String>(home, 0, AppConstants.SUPPORTED_CLOUD_TYPES));
        type.setSelection(java.util.Arrays.asList(AppConstants.SUPPORTED_CLOUD_TYPES).indexOf(D));
        fragment().onDialogConfirm(new EditText(home), new EditText(home), type, new CheckBox(home), -1, new Dialog(home));
        assertTrue(AppRun.next(accounts.get(), 2000) instanceof AuthActivity);
        ShadowToast.reset();
        accounts.pause().stop().restart().start().resume();
        assertTrue(AppRun.waitFor(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals("Signed in to " + DropboxAPI.email() + ".", ShadowToast.getTextOfLatestToast()); // the known account's row
        // Linking the known account again must not add a second token or a second account row.
        assertEquals(1, tokens().size());
        assertEquals(1, new AccountListService(home).getAccountsByType(D).size());
    }

    @Test
    public void restoreSessionFromStoredToken() throws Exception {
        linkDropbox();
        PathInfo token = (PathInfo) tokens().get(0);
        // Clearing the statics and relaunching acts as a fresh process. Home must rebuild the
        // session from the stored token, with the key matching fileName and the secret matching
        // remoteName.
        newProcess();
        home = launch();
        assertTrue(AppRun.waitFor(() -> get(DropboxSession.class, "authSession") != null, 20000));
        AndroidAuthSession restored = DropboxSession.getSession().getSession();
        assertEquals(token.fileName, restored.getAccessTokenPair().key);
        assertEquals(token.remoteName, restored.getAccessTokenPair().secret);
    }

    /** A scan group as the scanner lays it out, a PDF and a snap, under the folder 'base'. */
    static void items(File base, byte[] page) throws Exception {
        // The same five files are written under either base, so assertItems can compare a round
        // trip byte for byte.
        write(new File(base, "MyScan/Trip/group.inf"), "p1".getBytes());
        write(new File(base, "MyScan/Trip/cropped/p1.jpg"), page);
        write(new File(base, "MyScan/Trip/raw/p1.jpg"), page);
        write(new File(base, "MyPDF/Report.pdf"), "%PDF-1.4 report".getBytes());
        write(new File(base, "MySnap/Shot.jpg"), page);
    }

    void assertItems(File base, byte[] page) throws Exception {
        assertArrayEquals("p1".getBytes(), read(new File(base, "MyScan/Trip/group.inf")));
        assertArrayEquals(page, read(new File(base, "MyScan/Trip/cropped/p1.jpg")));
        assertArrayEquals(page, read(new File(base, "MyScan/Trip/raw/p1.jpg")));
        assertArrayEquals("%PDF-1.4 report".getBytes(), read(new File(base, "MyPDF/Report.pdf")));
        assertArrayEquals(page, read(new File(base, "MySnap/Shot.jpg")));
    }

    @Test
    public void uploadScanPdfSnapToTheDeviceFolder() throws Exception {
        linkDropbox();
        byte[] page = jpeg(64, 48);
        items(local(""), page);
        // Throughout these tests, 10001 goes with the scan group, 10002 with the PDF and 10003
        // with the snap.
        new UploadTask(home).start(10001, "Trip", D);
        new UploadTask(home).start(10002, "Report.pdf", D);
        new UploadTask(home).start(10003, "Shot.jpg", D);
        // Waiting on raw/p1.jpg as well shows that the group upload carries the raw folder;
        // queued() == 0 means every queue row was consumed.
        assertTrue(AppRun.waitWithServices(() -> remote("/MySnap/Shot.jpg").exists()
                && remote("/MyPDF/Report.pdf").exists() && remote("/MyScan/Trip/raw/p1.jpg").exists() && queued() == 0, 20000));
        assertItems(remote("/"), page);
    }

    @Test
    public void downloadScanPdfSnapBackIntoTheAccountFolder() throws Exception {
        byte[] page = jpeg(64, 48);
        items(remote("/"), page);
        linkDropbox(); // the cloud-only items get their rows
        // Registered before the downloads start, so no status broadcast can be missed.
        List<Intent> done = heard("SCAN_DOWNLOAD_STATUS_UPDATED", "PDF_DOWNLOAD_STATUS_UPDATED", "SNAP_DOWNLOAD_STATUS_UPDATED");
        // each list marks its item as downloading, then starts the download
        new ScanRowItemListService(home).updateStatusByScanGroupName("Trip", 5);
        new CloudDownloadTask(home).start(10001, "Trip", D);
        PdfRowItemListService pdfs = new PdfRowItemListService(home);
        pdfs.updateStatusAndAccountId(pdfs.findPdfFileInfoByName("Report.pdf").getFileId(), 5);
        new CloudDownloadTask(home).start(10002, "Report.pdf", D);
        SnapRowItemListService snaps = new SnapRowItemListService(home);
        snaps.updateSnapStatusInDB(snaps.findSnapFileInfoByName("Shot.jpg").getFileId(), 5);
        new CloudDownloadTask(home).start(10003, "Shot.jpg", D);
        // One broadcast per item, each of which must carry a positive file info id.
        assertTrue(AppRun.waitWithServices(() -> done.size() == 3 && queued() == 0, 20000));
        for (Intent i : done) {
            assertTrue(i.getAction(), i.getLongExtra(AppConstants.KEY_FILE_INFO_ID, -1) > 0);
        }
        assertItems(local(""), page);
        // The download passes through dropbox_download_tempdata on external storage, which must be
        // gone afterwards.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "dropbox_download_tempdata/MyPDF/Report.pdf").exists());
    }

    /** The row of the browse list with that name, once the list has loaded it. */
    static int row(BrowseCloudScan browse, String name) throws Exception {
        // An array holds the index because the lambda cannot assign a local. The last matching row
        // wins, and -1 is returned if the name never shows within 20 seconds.
        int[] found = {-1};
        AppRun.waitFor(() -> {
            ListAdapter list = browse.getListAdapter();
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (name.equals(((FileListEntry) list.getItem(i)).getName())) {
                    found[0] = i;
                }
            }
            return found[0] >= 0;
        }, 20000);
        return found[0];
    }

    /** Shows the row (which asks for its thumbnail) and returns its entry. */
    static FileListEntry show(BrowseCloudScan browse, int row) {
        // getView is called only so that the row starts loading its thumbnail.
        browse.getListAdapter().getView(row, null, browse.getListView());
        return (FileListEntry) browse.getListAdapter().getItem(row);
    }

    @Test
    public void browseListsFoldersWithThumbnailsAndDownloadsTheChosenFile() throws Exception {
        byte[] page = jpeg(640, 480);
        items(remote("/"), page);
        linkDropbox();
        BrowseCloudScan browse = (BrowseCloudScan) AppRun.start(new Intent(home, BrowseCloudScan.class));
        // Each folder is clicked in turn, going down from the Dropbox root to Trip/cropped, and
        // each must be a folder row.
        for (String folder : new String[] {"MobileOffice", device, "MyScan", "Trip", "cropped"}) {
            int at = row(browse, folder);
            assertTrue(folder, show(browse, at).getFile().isFolder);
            browse.getListView().performItemClick(null, at, at);
        }
        int at = row(browse, "p1.jpg");
        FileListEntry p1 = show(browse, at);
        assertFalse(p1.getFile().isFolder);
        // The thumbnail loads asynchronously. From the 640x480 page, the expected bitmap is 320/6
        // = 53 by 240/6 = 40 pixels, by integer division.
        assertTrue(AppRun.waitFor(() -> p1.getBitmap() != null, 20000));
        assertEquals(320 / 6, p1.getBitmap().getWidth()); // the 320x240 best fit, shown at a sixth
        assertEquals(240 / 6, p1.getBitmap().getHeight());
        browse.getListView().performItemClick(null, at, at);
        // Clicking a file row downloads it into browse.groupDir. Waiting for the full length first
        // keeps the byte check off a partly written file.
        assertTrue(AppRun.waitWithServices(() -> new File(browse.groupDir, "p1.jpg").length() == page.length, 20000));
        assertArrayEquals(page, read(new File(browse.groupDir, "p1.jpg")));
    }

    @Test
    public void renameAndDeleteScanPdfSnapInTheCloud() throws Exception {
        linkDropbox();
        write(remote("/MyScan/Trip/p1.jpg"), jpeg(8, 8));
        write(remote("/MyPDF/Report.pdf"), "%PDF".getBytes());
        write(remote("/MySnap/Shot.jpg"), jpeg(8, 8));
        new RenameTask(home).start("Trip", "Tour", 1, 2, 10001, D);
        new RenameTask(home).start("Report.pdf", "Summary.pdf", 1, 2, 10002, D);
        new RenameTask(home).start("Shot.jpg", "View.jpg", 1, 2, 10003, D);
        assertTrue(AppRun.waitFor(() -> remote("/MyScan/Tour/p1.jpg").exists()
                && remote("/MyPDF/Summary.pdf").exists() && remote("/MySnap/View.jpg").exists(), 20000));
        // Renaming the group moves its folder, so no Trip folder is left.
        assertFalse(remote("/MyScan/Trip").exists());

        new CloudRemoveTask(home).start(10001, "Tour", D);
        new CloudRemoveTask(home).start(10002, "Summary.pdf", D);
        new CloudRemoveTask(home).start(10003, "View.jpg", D);
        // Removal empties each kind's folder but keeps the folder, so list() must return no names.
        assertTrue(AppRun.waitFor(() -> remote("/MyScan").list().length == 0
                && remote("/MyPDF").list().length == 0 && remote("/MySnap").list().length == 0, 20000));

        write(new File(root, "Shared/a.txt"), "a".getBytes());
        new CloudRenameTask(home, new android.os.Handler()).start("/Shared", "a.txt", "b.txt", D);
        assertTrue(AppRun.waitFor(() -> new File(root, "Shared/b.txt").exists(), 20000));
    }

    @Test
    public void cancelUploadAndDownloadSilently() throws Exception {
        linkDropbox();
        home.startService(new Intent(home, BackgroundUploadService.class)); // running, as after an earlier transfer
        home.startService(new Intent(home, BackgroundDownloadService.class));
        AppRun.runServices();
        write(local("/MyPDF/Report.pdf"), "%PDF".getBytes());
        List<Intent> cancelled = heard("PDF_CANCEL_UPLOAD_STATUS_UPDATED", "PDF_CANCEL_DOWNLOAD_STATUS_UPDATED");
        new UploadTask(home).start(10002, "Report.pdf", D);
        // One queued row means the upload is waiting and not yet run, so the cancel below finds
        // it.
        assertTrue(AppRun.waitFor(() -> queued() == 1, 20000));
        new CancelDownloadTask(home).start(10002, "Report.pdf", D); // the upload's cancel, as its callers use it
        assertTrue(AppRun.waitFor(() -> cancelled.size() == 1 && queued() == 0, 20000));
        AppRun.runServices(); // the start that came before the cancel finds nothing to upload
        // Cancelled before it ran, so nothing reaches the Dropbox.
        assertFalse(remote("/MyPDF/Report.pdf").exists());

        write(remote("/MyPDF/Summary.pdf"), "%PDF".getBytes());
        new CloudDownloadTask(home).start(10002, "Summary.pdf", D);
        NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download is queued and its progress notification posted before it is cancelled.
        assertTrue(AppRun.waitFor(() -> queued() == 1 && shadowOf(notes).size() == 1, 20000));
        assertEquals("0 of 1 files downloaded", shadowOf(notes).getAllNotifications().get(0).extras
                .getString(Notification.EXTRA_TEXT)); // the transfer's progress
        new CancelUploadTask(home).start(10002, "Summary.pdf", D); // the download's cancel
        // A second cancel broadcast, for the download, and an empty queue; the file never appears
        // locally.
        assertTrue(AppRun.waitFor(() -> cancelled.size() == 2 && queued() == 0, 20000));
        AppRun.runServices();
        assertFalse(local("/MyPDF/Summary.pdf").exists());
    }

    /** The ids of the queued transfers of the type (1 upload, 2 download). */
    List<Long> ids(int type) {
        List<Long> ids = new ArrayList<Long>();
        for (Object r : TransferDatabase.getInstance(home).getFilesByTransferType(type)) {
            ids.add(((TransferRecord) r).id);
        }
        return ids;
    }

    /** Waits until the queued transfer 'old' of the type was replaced, and the back-end's tasks are done. */
    void replaced(int type, long old) throws Exception {
        // Cast to reach the pool's counters. The wait also needs no active or queued background
        // task, so the old transfer's cancel has finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) BackgroundTask.SMALL_POOL_EXECUTOR;
        // get(0) is a Long compared with the long old, so the values are unboxed and compared by
        // number.
        assertTrue(AppRun.waitFor(() -> ids(type).size() == 1 && ids(type).get(0) != old
                && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty(), 20000));
    }

    @Test
    public void uploadingOrDownloadingAgainCancelsTheQueuedTransfer() throws Exception {
        linkDropbox();
        home.startService(new Intent(home, BackgroundUploadService.class)); // running, as after an earlier transfer
        home.startService(new Intent(home, BackgroundDownloadService.class));
        AppRun.runServices();
        write(local("/MyPDF/Report.pdf"), "%PDF".getBytes());
        new UploadTask(home).start(10002, "Report.pdf", D);
        assertTrue(AppRun.waitFor(() -> queued() == 1, 20000));
        // Keeps the first upload's row id; starting again must cancel it and queue a new row.
        long upload = ids(1).get(0);
        new UploadTask(home).start(10002, "Report.pdf", D);
        replaced(1, upload);
        assertTrue(AppRun.waitWithServices(() -> remote("/MyPDF/Report.pdf").exists() && queued() == 0, 20000));

        write(remote("/MyPDF/Summary.pdf"), "%PDF-1.4 summary".getBytes());
        new PdfRowItemListService(home).savePdfFile("Summary.pdf", 5);
        new CloudDownloadTask(home).start(10002, "Summary.pdf", D);
        assertTrue(AppRun.waitFor(() -> queued() == 1, 20000));
        long download = ids(2).get(0);
        new CloudDownloadTask(home).start(10002, "Summary.pdf", D);
        replaced(2, download);
        assertTrue(AppRun.waitWithServices(() -> local("/MyPDF/Summary.pdf").exists() && queued() == 0, 20000));
        assertArrayEquals("%PDF-1.4 summary".getBytes(), read(local("/MyPDF/Summary.pdf")));
    }

    @Test
    public void clearTheTransferQueueOnTheNextStart() throws Exception {
        linkDropbox();
        write(local("/MyPDF/Report.pdf"), "%PDF".getBytes());
        new UploadTask(home).start(10002, "Report.pdf", D);
        assertTrue(AppRun.waitFor(() -> queued() == 1, 20000));
        // Relaunching home without newProcess is enough: the next start empties the pending queue.
        home = launch();
        assertTrue(AppRun.waitFor(() -> queued() == 0, 20000));
    }

    // The error paths the jobs rest on.

    @Test
    public void downloadOfAnEmptiedCloudGroupFails() throws Exception {
        items(remote("/"), jpeg(8, 8));
        linkDropbox();
        // Linking already created the group's row; the cloud contents are deleted only afterwards,
        // so the download meets an empty folder.
        for (File f : remote("/MyScan/Trip").listFiles()) { // emptied from elsewhere
            deleteTree(f);
        }
        List<Intent> done = heard("SCAN_DOWNLOAD_STATUS_UPDATED");
        new ScanRowItemListService(home).updateStatusByScanGroupName("Trip", 5);
        new CloudDownloadTask(home).start(10001, "Trip", D);
        assertTrue(AppRun.waitWithServices(() -> done.size() == 1, 20000));
        // The failure arrives as -1 under KEY_UPLOAD_RESULT, even for a download, and nothing
        // stays queued.
        assertEquals(-1L, done.get(0).getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0));
        assertEquals(0, queued());
    }

    @Test
    public void aPartlyDownloadedGroupIsDiscarded() throws Exception {
        items(remote("/"), jpeg(8, 8));
        linkDropbox();
        List<Intent> done = heard("SCAN_DOWNLOAD_STATUS_UPDATED");
        new ScanRowItemListService(home).updateStatusByScanGroupName("Trip", 5);
        new CloudDownloadTask(home).start(10001, "Trip", D);
        // Three queued rows are the group's three files; the raw page is deleted while still
        // waiting its turn.
        assertTrue(AppRun.waitFor(() -> queued() == 3, 20000));
        assertTrue(remote("/MyScan/Trip/raw/p1.jpg").delete()); // gone before its turn
        assertTrue(AppRun.waitWithServices(() -> done.size() == 1 && queued() == 0, 20000));
        assertEquals(-1L, done.get(0).getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0));
        // The whole group is dropped, both from the account folder and from the temporary download
        // folder.
        assertFalse(local("/MyScan/Trip").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "dropbox_download_tempdata/MyScan/Trip").exists());
    }

    @Test
    public void anUploadOnAnUnlinkedSessionFails() throws Exception {
        linkDropbox();
        write(local("/MyPDF/Report.pdf"), "%PDF".getBytes());
        PdfRowItemListService pdfs = new PdfRowItemListService(home);
        long id = pdfs.savePdfFile("Report.pdf", 3); // as the PDF editor saves before its upload
        newProcess(); // a task before home restored the session
        List<Intent> done = heard("PDF_UPLOAD_STATUS_UPDATED");
        new UploadTask(home).start(10002, "Report.pdf", D);
        assertTrue(AppRun.waitWithServices(() -> done.size() == 1, 20000));
        // The failure shows as a file info id of -1, with the row's status set back to 0 and no
        // remote file.
        assertEquals(-1L, done.get(0).getLongExtra(AppConstants.KEY_FILE_INFO_ID, 0));
        assertEquals(0, pdfs.findPdfFileInfoByFileId(id).getStatus());
        assertFalse(remote("/MyPDF/Report.pdf").exists());
    }
}
