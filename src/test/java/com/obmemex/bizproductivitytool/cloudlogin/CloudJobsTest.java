/*
 * Exercises the app's cloud jobs end to end under Robolectric against a local CloudStorageServer,
 * whose STORE directory holds each user's files under the user's name. Before each test,
 * freshProcess resets the app process and the SyncScheduler singleton, wipes the user's remote
 * folder, starts the servers and builds a device with the supported IMSI. Most tests then log in
 * through simLogin and seed files with onCloud or local. They start a task and wait for a Handler
 * message caught by recorder() or a local broadcast caught by listen(). Finally they check
 * database rows and the files on both sides. The messages and broadcasts lists are the shared
 * state that every wait polls.
 */
package com.obmemex.bizproductivitytool.cloudlogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrarex.bbiservice.service.CloudService;
import com.alrarex.bbiservice.util.TransferDatabase;
import com.alrarex.bbiservice.util.TransferListener;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.database.SnapRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.scanner.BrowseCloudScan;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.CloudStorageServer;

/** The operator-cloud jobs, each run through the app's own tasks against the cloud and portal stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /**
     * The server account used throughout. USER names the folder under CloudStorageServer.STORE
     * that remote() maps paths into, and PASSWORD is the right password for the user-name login.
     */
    static final String USER = "cloud1", PASSWORD = "cloudpass1";
    /**
     * Holds copies of every message a recorder() Handler receives, in arrival order; tests poll
     * its size and clear it between steps.
     */
    final List<Message> messages = new ArrayList<>();
    /**
     * Holds the intents caught by receivers from listen(); those receivers are never unregistered,
     * so each listen call adds one for the rest of the test.
     */
    final List<Intent> broadcasts = new ArrayList<>();
    /**
     * The application built by AppRun.device for the supported IMSI; every task, service and
     * preference lookup in the tests uses it.
     */
    Application app;

    @Before
    public void freshProcess() throws Exception {
        // Resets the app process first, so no state from the previous test carries into this one.
        AppRun.freshProcess();
        // SyncScheduler keeps its singleton in a private static field; clearing it by reflection,
        // together with its static appContext, drops the scheduler a previous test left behind.
        Field scheduler = SyncScheduler.class.getDeclaredField("instance");
        scheduler.setAccessible(true);
        scheduler.set(null, null);
        SyncScheduler.appContext = null;
        // Removes what an earlier test left in this user's remote folder, so listings start empty
        // and quota usage starts at 0.
        deleteAll(new File(CloudStorageServer.STORE, USER));
        AppRun.startServers();
        // Creates the application as a device whose SIM reports the supported IMSI, which the SIM
        // login and the usage events both rely on.
        app = AppRun.device(AppRun.SUPPORTED_IMSI);
    }

    /**
     * Deletes a file or directory tree depth-first, children before parents, because File.delete
     * removes only empty directories. listFiles returns null for a plain file or a missing path,
     * which ends the recursion.
     */
    static void deleteAll(File f) {
        File[] kids = f.listFiles();
        for (int i = 0; kids != null && i < kids.length; i++) {
            deleteAll(kids[i]);
        }
        f.delete();
    }

    /**
     * Returns a main-looper Handler that stores a copy of each message. Message.obtain(msg) makes
     * the copy because the looper recycles the original after handleMessage, which would wipe its
     * data before the test reads it.
     */
    Handler recorder() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    /**
     * Registers one local receiver for all the given actions and appends each intent it gets to
     * broadcasts. It must run before the task starts, since a broadcast sent earlier is not kept
     * for later receivers.
     */
    void listen(String... actions) {
        IntentFilter f = new IntentFilter();
        for (String a : actions) {
            f.addAction(a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i);
            }
        }, f);
    }

    /** The SIM login as home starts it (TopActivity.checkLogin): the default account and a session. */
    void simLogin() throws Exception {
        // Runs the SIM login with the supported IMSI and password "000000" and waits up to 20 s
        // for its first message. The list is then cleared so later waits see only the test's own
        // messages.
        new CloudLoginTask3(app, recorder(), 0, AppRun.SUPPORTED_IMSI, "000000", AppConstants.CLOUD_TYPE_BBI, true, null).start();
        assertTrue(AppRun.waitFor(() -> !messages.isEmpty(), 20000));
        messages.clear();
    }

    String device() {
        // Gives this device's remote folder, /SPACE/CLOUD/MobileOffice/ followed by the device
        // identifier; uploads land under it in MyPDF, MySnap and MyScan.
        return "/SPACE/CLOUD/MobileOffice/" + DeviceInfo.getDeviceIdentifier(app);
    }

    /** The stand-in's file for a remote path. */
    static File remote(String path) {
        // Cuts the "/SPACE/CLOUD" prefix and resolves the rest under the user's folder. For
        // example, /SPACE/CLOUD/MobileOffice/photo.jpg becomes
        // STORE/cloud1/MobileOffice/photo.jpg. The path must start with that prefix, because its
        // length is cut whatever the text.
        return new File(new File(CloudStorageServer.STORE, USER), path.substring("/SPACE/CLOUD".length()));
    }

    /** Puts a file into this device's cloud folder, as an earlier upload would have. */
    File onCloud(String path, byte[] bytes) throws Exception {
        File f = remote(device() + path);
        // Creates missing parent folders; Files.write then replaces any existing file with the
        // given bytes.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** A local file of the current account (type folder 111 scan, 222 PDF, 333 snap). */
    File local(int type, String name, byte[] bytes) throws Exception {
        // StorageUtil needs the app context before it builds the current account's type path. The
        // name is appended directly to that path and may hold subfolders such as
        // s1/cropped/p1.jpg, whose parents are created.
        StorageUtil.setAppContext(app);
        File f = new File(StorageUtil.buildTypePath(type) + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    static byte[] bytes(String s) {
        // Encodes as UTF-8, the same charset text() decodes with, so written content and read-back
        // content compare equal as strings.
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank 64 by 48 RGB image as JPEG, so the browse test's thumbnail load has a
        // real image to decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static byte[] pdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Builds a valid one-page PDF with PDFBox for the download test, which also expects a
        // d.jpg to appear beside d.pdf.
        try (org.apache.pdfbox.pdmodel.PDDocument d = new org.apache.pdfbox.pdmodel.PDDocument()) {
            d.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            d.save(out);
        }
        return out.toByteArray();
    }

    /**
     * Id of the last transfer that reported progress, -1 until one does. It is volatile because
     * the listener writes it on another thread while the wait loops read it.
     */
    volatile long transferring = -1;

    /** A slow network: every percent of a transfer takes 30 ms (the app's transfer database reports each one). */
    void slowNetwork() {
        // Adds a listener to the app's TransferDatabase whose onProgress sleeps 30 ms per report,
        // and it stays added for the rest of the test. At one report per percent, a transfer takes
        // about 100 × 30 ms = 3 s, long enough to cancel.
        TransferDatabase.getInstance(app).addListener(new TransferListener() {
            public void onTaskAdded(long id) {
            }

            public void onProgress(long id, long size) {
                transferring = id;
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it, so whatever drives the
                    // transfer can still see the interrupt.
                    Thread.currentThread().interrupt();
                }
            }

            public void onGroupCompleted(long id) {
            }

            public void onGroupDeleted(long id) {
            }
        });
    }


    @Test
    public void simLoginFromHome() throws Exception {
        // not the first launch, and the cloud holds another phone's folder but none of this one
        app.getSharedPreferences("TnCCheck", 0).edit().putBoolean("firstLaunch", false).commit();
        // Creates old-phone/MyPDF, so the MobileOffice root holds a folder that belongs to another
        // device and none for this one.
        new File(remote("/SPACE/CLOUD/MobileOffice/old-phone"), "MyPDF").mkdirs();
        Activity home = AppRun.home();
        assertNotNull(home);
        // TopMessageHandler offers the cloud root's folders
        Intent[] next = new Intent[1];
        // Polls the shadow for the next started activity and keeps it in next[0]; the one-element
        // array lets the lambda hand its result back to the test.
        assertTrue(AppRun.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 20000));
        assertEquals(com.obmemex.bizproductivitytool.BrowseCloudRoot.class.getName(), next[0].getComponent().getClassName());
        List<?> root = (List<?>) next[0].getSerializableExtra("TOPACTIVITY_SEND_TO_BROWSECLOUDROOT");
        // The first entry of the serialized root list is the other phone's folder.
        assertEquals("old-phone", ((com.cloud.storage.model.CloudEntry) root.get(0)).name);
        AccountInfo a = new AccountListService(home).getDefaultAccount();
        assertEquals(USER, a.getUsername());
        assertEquals(AppConstants.CLOUD_TYPE_BBI, a.getCloudType());
        // The SIM account takes the server account as its user name but stores "000000" as its
        // password.
        assertEquals("000000", a.getPassword());
        // The server's quota is 209715200 bytes, which is 200 << 20, or 200 MB.
        assertEquals(209715200d, CloudService.getInstance().userInfo.accountquota, 0);
        // The logged-in account is also written to the com.alrarex.cloudstorage preferences under
        // "account".
        assertEquals(USER, app.getSharedPreferences("com.alrarex.cloudstorage", 0).getString("account", null));
    }

    @Test
    public void userNameLoginAddsTheAccountAndAWrongPasswordIsRefused() throws Exception {
        // Creating this device's remote folder first is what makes the login report
        // cloudRootFolderIsExisted as true.
        remote(device()).mkdirs();
        new CloudLoginTask2(app, recorder(), USER, PASSWORD, AppConstants.CLOUD_HKT, true, null, false).start();
        assertTrue(AppRun.waitFor(() -> !messages.isEmpty(), 20000));
        assertTrue(messages.get(0).getData().getBoolean("cloudRootFolderIsExisted"));
        AccountInfo a = new AccountListService(app).getDefaultAccount();
        assertEquals(USER, a.getUsername());
        assertEquals(PASSWORD, a.getPassword());

        messages.clear();
        // A wrong password shows the login error toast naming the user and leaves the stored
        // password untouched.
        new CloudLoginTask2(app, recorder(), USER, "wrong", AppConstants.CLOUD_HKT, true, null, true).start();
        assertTrue(AppRun.waitFor(() -> !messages.isEmpty(), 20000));
        assertEquals(app.getString(com.obmemex.bizproductivitytool.R.string.account_login_error_msg, USER),
                ShadowToast.getTextOfLatestToast());
        assertEquals(PASSWORD, new AccountListService(app).getDefaultAccount().getPassword());
    }

    @Test
    public void reloginOfTheDefaultAccountIsBroadcastOnce() throws Exception {
        simLogin();
        listen(CloudLoginTask.ACTION_ACCOUNT_LOGIN_STATUS_UPDATED);
        AccountInfo sim = new AccountListService(app).getDefaultAccount();
        // With the session cleared, setupDefaultAccount for the SIM account's id logs in again. It
        // sends a status broadcast carrying 0 and leaves a new session id.
        CloudService.sessionId = null;
        CloudUtil.setupDefaultAccount(app, sim.getAccountId(), USER, USER, "000000", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitFor(() -> !broadcasts.isEmpty(), 20000));
        assertEquals(0, broadcasts.get(0).getIntExtra(AppConstants.EXTRA_LOGIN_STATUS, -1));
        assertNotNull(CloudService.sessionId);

        broadcasts.clear();
        // An account the server does not know fails to log in. After 3 s the receiver holds
        // exactly one broadcast with status 1, so the failure is not reported twice.
        long id = new AccountListService(app).saveAccount("nobody", "x", AppConstants.CLOUD_HKT, "nobody", true);
        CloudUtil.setupDefaultAccount(app, id, "nobody", "nobody", "x", AppConstants.CLOUD_HKT);
        // A predicate that is never true makes waitFor wait the full 3000 ms, giving any extra
        // broadcast time to arrive.
        AppRun.waitFor(() -> false, 3000);
        assertEquals(1, broadcasts.size());
        assertEquals(1, broadcasts.get(0).getIntExtra(AppConstants.EXTRA_LOGIN_STATUS, -1));
    }

    @Test
    public void storageCheckNeeds100MbFree() throws Exception {
        simLogin();
        List<String> results = new ArrayList<>();
        // Collects the "value" string of each message the task sends.
        Handler values = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.getData().getString("value"));
            }
        };
        new StorageCheckTask(app, values).execute();
        assertTrue(AppRun.waitFor(() -> results.size() == 1, 20000));
        // With 0 bytes used of the 200 MB quota, the check reports "true".
        assertEquals("true", results.get(0));
        assertEquals("0", CloudService.getInstance().userInfo.storageusage);

        // 150 MB of the 200 MB quota in use (a sparse file in the stand-in's store)
        try (RandomAccessFile big = new RandomAccessFile(onCloud("/MySnap/big.mp4", new byte[0]), "rw")) {
            // setLength makes the file 150 << 20 = 157286400 bytes long without writing data, and
            // the server counts that length as used space.
            big.setLength(150L << 20);
        }
        new StorageCheckTask(app, values).execute();
        // Runs the check once through the Handler and once with a string callback. The 200 MB
        // quota minus 150 MB used leaves 50 MB, under the 100 MB required, so the Handler gets
        // "false" and the callback gets IS_NOT_ENOUGH_CLOUD_MEMORY.
        new StorageCheckTask(app, results::add).execute();
        assertTrue(AppRun.waitFor(() -> results.size() == 3, 20000));
        assertEquals("false", results.get(1));
        assertEquals(AppConstants.IS_NOT_ENOUGH_CLOUD_MEMORY, results.get(2));
        // The usage is refreshed to the sparse file's 157286400 bytes.
        assertEquals(String.valueOf(150L << 20), CloudService.getInstance().userInfo.storageusage);
    }

    @Test
    public void cloudSyncRecordsTheCloudItemsAndBrowsingListsAFolderWithThumbnails() throws Exception {
        onCloud("/MyScan/s2/cropped/p1.jpg", bytes("crop 1"));
        onCloud("/MyScan/s2/raw/p1.jpg", bytes("raw 1"));
        onCloud("/MyScan/s2/group.inf", bytes("p1.jpg"));
        onCloud("/MyScan/a1/group.inf", bytes("p1.jpg")); // an incomplete scan folder, listed first, is skipped
        onCloud("/MyPDF/a.pdf", bytes("a"));
        onCloud("/MySnap/b.jpg", bytes("b"));
        // a new account's login syncs its cloud items into cloud-only rows (status 1)
        simLogin();
        // Each seeded item became a row with status 1: the complete scan s2 as a group with one
        // cropped page p1.jpg, plus a.pdf and b.jpg.
        ScanGroupInfo scan = new ScanRowItemListService(app).findScanGroupInfoByName("s2");
        List<?> pages = new FileInfoDao(app).findByScanGroupIdAndFunction(scan.getScanGroupId(), "SCANCROP");
        assertEquals("p1.jpg", ((com.obmemex.bizproductivitytool.model.sim.FileInfo) pages.get(0)).getFileName());
        assertEquals(1, ((com.obmemex.bizproductivitytool.model.sim.FileInfo) pages.get(0)).getStatus());
        assertEquals(1, new PdfRowItemListService(app).findPdfFileInfoByName("a.pdf").getStatus());
        assertEquals(1, new SnapRowItemListService(app).findSnapFileInfoByName("b.jpg").getStatus());

        // photo.jpg sits directly in MobileOffice, beside this device's folder, so browsing
        // MobileOffice lists it.
        File photoFile = remote("/SPACE/CLOUD/MobileOffice/photo.jpg");
        Files.write(photoFile.toPath(), jpeg());
        Activity browse = AppRun.start(new Intent(app, BrowseCloudScan.class));
        // Finds the first ListView in the browse screen's view tree.
        ListView list = (ListView) find(browse.getWindow().getDecorView(), ListView.class);
        // The cloud root shows a single entry, MobileOffice.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
        // the cloud's root lists the MobileOffice folder; that folder lists the way up, this phone's folder and the photo
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 3, 20000));
        // Entry 2 is the photo, after the way-up entry and this phone's folder.
        FileListEntry photo = (FileListEntry) list.getAdapter().getItem(2);
        assertEquals("photo.jpg", photo.getName());
        // Asking the adapter for row 2's view starts its thumbnail load, and the JPEG from jpeg()
        // ends up as the entry's bitmap.
        list.getAdapter().getView(2, null, list);
        assertTrue(AppRun.waitFor(() -> photo.getBitmap() != null, 20000));
    }

    /**
     * Searches the view tree depth-first and returns the first view of the given type, the root
     * included, or null. Views that are not groups end the loop at once.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void uploadPdfAndSnap() throws Exception {
        simLogin();
        // Listens before the uploads start, so neither completion broadcast can be missed.
        listen("PDF_UPLOAD_STATUS_UPDATED", "SNAP_UPLOAD_STATUS_UPDATED");
        local(222, "a.pdf", bytes("%PDF-1.4 a"));
        PdfRowItemListService pdfs = new PdfRowItemListService(app);
        // The row starts at status 3; after the upload it is 2, and the broadcast carries the row
        // id under KEY_FILE_INFO_ID.
        long pdf = pdfs.savePdfFile("a.pdf", 3);
        // In these tests 10002 goes with PDFs, 10003 with snaps and 10001 with scan folders. The
        // file is named only, and is found in the account's type folder (222 here).
        new UploadTask(app).start(10002, "a.pdf", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> broadcasts.size() == 1, 20000));
        assertEquals(pdf, broadcasts.get(0).getLongExtra(AppConstants.KEY_FILE_INFO_ID, 0));
        assertEquals(2, pdfs.findPdfFileInfoByFileId(pdf).getStatus());
        // The upload lands in MyPDF under this device's folder, with the same bytes.
        assertEquals("%PDF-1.4 a", text(remote(device() + "/MyPDF/a.pdf")));

        local(333, "b.jpg", bytes("snap b"));
        SnapRowItemListService snaps = new SnapRowItemListService(app);
        long snap = snaps.saveNewSnapInDB("b.jpg", false);
        new UploadTask(app).start(10003, "b.jpg", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> broadcasts.size() == 2, 20000));
        assertEquals(snap, broadcasts.get(1).getLongExtra(AppConstants.KEY_FILE_INFO_ID, 0));
        assertEquals(2, snaps.findSnapFileInfoByFileId(snap).getStatus());
        assertEquals("snap b", text(remote(device() + "/MySnap/b.jpg")));
    }

    @Test
    public void uploadScanFolder() throws Exception {
        simLogin();
        listen("SCAN_UPLOAD_STATUS_UPDATED");
        local(111, "s1/cropped/p1.jpg", bytes("crop 1"));
        local(111, "s1/raw/p1.jpg", bytes("raw 1"));
        local(111, "s1/group.inf", bytes("p1.jpg"));
        // syncCloudScan records the local folder s1 as a scan group, which findScanGroupInfoByName
        // needs before the status can be set to 3.
        CloudUtil.syncCloudScan(AppConstants.CLOUD_HKT, app, false, true);
        ScanRowItemListService scans = new ScanRowItemListService(app);
        ScanGroupInfo group = scans.findScanGroupInfoByName("s1");
        scans.updateStatusByScanGroupId(group.getScanGroupId(), 3);
        new UploadTask(app).start(10001, "s1", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> !broadcasts.isEmpty(), 20000));
        // Scan broadcasts carry the group id under KEY_UPLOAD_RESULT, not KEY_FILE_INFO_ID. Each
        // of the three files arrives under MyScan/s1 with its relative path kept.
        assertEquals(group.getScanGroupId(), broadcasts.get(0).getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0));
        assertEquals("crop 1", text(remote(device() + "/MyScan/s1/cropped/p1.jpg")));
        assertEquals("raw 1", text(remote(device() + "/MyScan/s1/raw/p1.jpg")));
        assertEquals("p1.jpg", text(remote(device() + "/MyScan/s1/group.inf")));
    }

    @Test
    public void downloadPdfSnapAndScan() throws Exception {
        simLogin();
        listen("PDF_DOWNLOAD_STATUS_UPDATED", "SNAP_DOWNLOAD_STATUS_UPDATED", "SCAN_DOWNLOAD_STATUS_UPDATED");
        byte[] doc = pdf();
        onCloud("/MyPDF/d.pdf", doc);
        PdfRowItemListService pdfs = new PdfRowItemListService(app);
        // The row starts at status 5 and is 2 once the download ends.
        long pdf = pdfs.savePdfFile("d.pdf", 5);
        new CloudDownloadTask(app).start(10002, "d.pdf", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> broadcasts.size() == 1, 20000));
        assertEquals(pdf, broadcasts.get(0).getLongExtra(AppConstants.KEY_FILE_INFO_ID, 0));
        assertEquals(2, pdfs.findPdfFileInfoByFileId(pdf).getStatus());
        assertArrayEquals(doc, Files.readAllBytes(new File(StorageUtil.buildTypePath(222) + "d.pdf").toPath()));
        // The download also leaves d.jpg next to d.pdf.
        assertTrue(new File(StorageUtil.buildTypePath(222) + "d.jpg").isFile());

        onCloud("/MySnap/e.jpg", bytes("snap e"));
        SnapRowItemListService snaps = new SnapRowItemListService(app);
        long snap = snaps.saveNewSnapInDB("e.jpg", false);
        // A new snap row is set to status 5 before its download, like the PDF row.
        snaps.updateSnapStatusInDB(snap, 5);
        new CloudDownloadTask(app).start(10003, "e.jpg", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> broadcasts.size() == 2, 20000));
        assertEquals(snap, broadcasts.get(1).getLongExtra(AppConstants.KEY_FILE_INFO_ID, 0));
        assertEquals("snap e", text(new File(StorageUtil.buildTypePath(333) + "e.jpg")));

        // a scan comes as a zip of its folder and is unzipped into the scan's folder
        onCloud("/MyScan/s2/cropped/p1.jpg", bytes("crop 1"));
        onCloud("/MyScan/s2/raw/p1.jpg", bytes("raw 1"));
        onCloud("/MyScan/s2/group.inf", bytes("p1.jpg"));
        CloudUtil.syncCloudScan(AppConstants.CLOUD_HKT, app, false, true);
        ScanRowItemListService scans = new ScanRowItemListService(app);
        ScanGroupInfo group = scans.findScanGroupInfoByName("s2");
        // The group is set to status 5 before the download, like the PDF and snap rows.
        scans.updateStatusByScanGroupId(group.getScanGroupId(), 5);
        new CloudDownloadTask(app).start(10001, "s2", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> broadcasts.size() == 3, 20000));
        assertEquals(group.getScanGroupId(), broadcasts.get(2).getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0));
        assertEquals("crop 1", text(new File(StorageUtil.buildTypePath(111) + "s2/cropped/p1.jpg")));
        assertEquals("raw 1", text(new File(StorageUtil.buildTypePath(111) + "s2/raw/p1.jpg")));
        // No s2.zip is left in the scan's folder after unzipping.
        assertFalse(new File(StorageUtil.buildTypePath(111) + "s2/s2.zip").exists());
    }

    @Test
    public void browseDownloadIntoTheChosenFolder() throws Exception {
        simLogin();
        listen("PDF_BROWSING_DOWNLOAD_STATUS_UPDATED");
        onCloud("/MyPDF/f.pdf", bytes("pdf f"));
        // BrowseCloudPDF's download folder
        File dest = new File(StorageUtil.buildTypePath(222) + AppConstants.TEMP_FOLDER);
        // DownloadTask takes a full remote path, a local folder and a file name, unlike
        // CloudDownloadTask, which finds the file by name. The result lands at dest/f.pdf.
        new DownloadTask(app).start(10002, device() + "/MyPDF/f.pdf", dest.getPath(), "f.pdf", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> !broadcasts.isEmpty(), 20000));
        assertEquals("pdf f", text(new File(dest, "f.pdf")));
    }

    @Test
    public void renameAndDeleteRemoteItems() throws Exception {
        simLogin();
        listen("PDF_RENAME_STATUS_UPDATED");
        onCloud("/MyPDF/r.pdf", bytes("pdf r"));
        local(222, "r.pdf", bytes("pdf r"));
        // The row has status 2, and the file exists both locally and remotely.
        long pdf = new PdfRowItemListService(app).savePdfFile("r.pdf", 2);
        // RenameTask renames the remote file, the local file and the row's file name, then
        // broadcasts the row id under KEY_FILE_ID.
        new RenameTask(app).start("r.pdf", "r2.pdf", pdf, 2, 10002, AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitFor(() -> !broadcasts.isEmpty(), 20000));
        assertEquals(pdf, broadcasts.get(0).getLongExtra(AppConstants.KEY_FILE_ID, 0));
        assertEquals("pdf r", text(remote(device() + "/MyPDF/r2.pdf")));
        assertTrue(new File(StorageUtil.buildTypePath(222) + "r2.pdf").isFile());
        assertEquals("r2.pdf", new FileInfoDao(app).findById(pdf).getFileName());

        // CloudRenameTask works on a remote folder path alone and reports through the Handler with
        // isSuccess.
        new CloudRenameTask(app, recorder()).start(device() + "/MyPDF", "r2.pdf", "r3.pdf", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitFor(() -> !messages.isEmpty(), 20000));
        assertTrue(messages.get(0).getData().getBoolean("isSuccess"));
        assertTrue(remote(device() + "/MyPDF/r3.pdf").isFile());

        onCloud("/MyScan/s3/group.inf", bytes("p1.jpg"));
        // Starts two removals together: a file by name in MyPDF and a whole scan folder. The wait
        // is on the scan folder, and r3.pdf is checked after it.
        new CloudRemoveTask(app).start(10002, "r3.pdf", AppConstants.CLOUD_HKT);
        new CloudRemoveTask(app).start(10001, "s3", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitFor(() -> !remote(device() + "/MyScan/s3").exists(), 20000));
        assertFalse(remote(device() + "/MyPDF/r3.pdf").exists());
    }

    @Test
    public void cancelAnUploadAndADownload() throws Exception {
        simLogin();
        slowNetwork();
        listen("PDF_CANCEL_UPLOAD_STATUS_UPDATED", "PDF_CANCEL_DOWNLOAD_STATUS_UPDATED");
        PdfRowItemListService pdfs = new PdfRowItemListService(app);
        // Writes 5 << 20 = 5242880 zero bytes; with slowNetwork the upload lasts about 3 s,
        // leaving time to cancel once progress begins.
        local(222, "up.pdf", new byte[5 << 20]);
        long up = pdfs.savePdfFile("up.pdf", 3);
        new UploadTask(app).start(10002, "up.pdf", AppConstants.CLOUD_HKT);
        // transferring leaves -1 at the first progress report, which shows the transfer is running
        // before the cancel is sent.
        assertTrue(AppRun.waitWithServices(() -> transferring != -1, 20000));
        // CancelDownloadTask cancels uploads
        new CancelDownloadTask(app).start(10002, "up.pdf", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> broadcasts.size() == 1, 20000));
        assertEquals("PDF_CANCEL_UPLOAD_STATUS_UPDATED", broadcasts.get(0).getAction());
        // Cancelling the upload returns the row from status 3 to 0.
        assertEquals(0, pdfs.findPdfFileInfoByFileId(up).getStatus());
        // Waits 2 s so an upload that kept going would have had time to finish; the file must
        // still be absent from the server.
        AppRun.waitWithServices(() -> false, 2000);
        assertFalse(remote(device() + "/MyPDF/up.pdf").exists());

        onCloud("/MyPDF/down.pdf", new byte[5 << 20]);
        long down = pdfs.savePdfFile("down.pdf", 5);
        // Resets transferring so the wait sees the download's own progress rather than the
        // upload's id.
        transferring = -1;
        new CloudDownloadTask(app).start(10002, "down.pdf", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> transferring != -1, 20000));
        // CancelUploadTask cancels downloads
        new CancelUploadTask(app).start(10002, "down.pdf", AppConstants.CLOUD_HKT);
        assertTrue(AppRun.waitWithServices(() -> broadcasts.size() == 2, 20000));
        assertEquals("PDF_CANCEL_DOWNLOAD_STATUS_UPDATED", broadcasts.get(1).getAction());
        // Cancelling the download returns the row from status 5 to 1, and no partial local file is
        // left after 2 s.
        assertEquals(1, pdfs.findPdfFileInfoByFileId(down).getStatus());
        AppRun.waitWithServices(() -> false, 2000);
        assertFalse(new File(StorageUtil.buildTypePath(222) + "down.pdf").exists());
    }

    @Test
    public void periodicCheckResetsStuckTransfersAndTheQueueIsCleanedOnce() throws Exception {
        simLogin();
        listen("PDF_UPLOAD_STATUS_UPDATED", "SCAN_UPLOAD_STATUS_UPDATED");
        PdfRowItemListService pdfs = new PdfRowItemListService(app);
        long stuck = pdfs.savePdfFile("stuck.pdf", 3);
        // stuck.pdf has status 3 and a modify time 10 minutes back, but no queued transfer and no
        // local file.
        pdfs.updateStatusAndModifyTime(stuck, 3, new Date(System.currentTimeMillis() - 10 * 60000));
        local(222, "queued.pdf", bytes("queued"));
        long queued = pdfs.savePdfFile("queued.pdf", 3);
        new UploadTask(app).start(10002, "queued.pdf", AppConstants.CLOUD_HKT);
        // Waits until the queued.pdf upload shows up in task list 1, then backdates its row as
        // well.
        assertTrue(AppRun.waitFor(() -> !TransferDatabase.getInstance(app).getTasksByType(1).isEmpty(), 20000));
        pdfs.updateStatusAndModifyTime(queued, 3, new Date(System.currentTimeMillis() - 10 * 60000));
        // a scan still uploading: one queued task per file
        local(111, "s1/cropped/p1.jpg", bytes("crop 1"));
        local(111, "s1/raw/p1.jpg", bytes("raw 1"));
        local(111, "s1/group.inf", bytes("p1.jpg"));
        CloudUtil.syncCloudScan(AppConstants.CLOUD_HKT, app, false, true);
        ScanRowItemListService scans = new ScanRowItemListService(app);
        long scan = scans.findScanGroupInfoByName("s1").getScanGroupId();
        scans.updateStatusByScanGroupId(scan, 3);
        new UploadTask(app).start(10001, "s1", AppConstants.CLOUD_HKT);
        // Four queued tasks: queued.pdf plus the scan's cropped page, raw page and group.inf.
        assertTrue(AppRun.waitFor(() -> TransferDatabase.getInstance(app).getTasksByType(1).size() == 4, 20000));
        new com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao(app).updateModifyDate(scan, new Date(System.currentTimeMillis() - 10 * 60000));
        // the timer's run (every 60 s, see TopActivity.startCloudSync)
        SyncScheduler.getInstance(app).task.run();
        assertTrue(AppRun.waitFor(() -> !broadcasts.isEmpty(), 20000));
        AppRun.waitFor(() -> false, 1000);
        // One second later there is exactly one broadcast, with KEY_FILE_UPDATE_RESULT -1. Only
        // stuck.pdf, which has no queued task, is reset to 0. queued.pdf and the scan's page stay
        // at 3, though their times are also 10 minutes old.
        assertEquals(1, broadcasts.size());
        assertEquals(-1L, broadcasts.get(0).getLongExtra(AppConstants.KEY_FILE_UPDATE_RESULT, 0));
        assertEquals(0, pdfs.findPdfFileInfoByFileId(stuck).getStatus());
        assertEquals(3, pdfs.findPdfFileInfoByFileId(queued).getStatus());
        assertEquals(3, ((com.obmemex.bizproductivitytool.model.sim.FileInfo) new FileInfoDao(app).findByScanGroupIdAndFunction(scan, "SCANCROP").get(0)).getStatus());

        // the first launch after an install or upgrade (SplashScreenActivity sets the flag) empties the queue
        app.getSharedPreferences("cleanHKTCloudDBCheck", 0).edit().putBoolean("firstLaunch", true).commit();
        // With the flag set, the clean task empties task list 1 and sets the flag back to false,
        // so the cleaning happens once.
        new CloudDbCleanTask(app).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Object[]) null);
        assertTrue(AppRun.waitFor(() -> TransferDatabase.getInstance(app).getTasksByType(1).isEmpty(), 20000));
        assertFalse(app.getSharedPreferences("cleanHKTCloudDBCheck", 0).getBoolean("firstLaunch", true));
    }

    @Test
    public void usageEventsReachThePortal() throws Exception {
        // The portal appends each received event to this log in the temp directory.
        File log = new File(System.getProperty("java.io.tmpdir"), "bpt-usage-events.log");
        // A nanoTime mark tells this run's event apart from older ones already in the same log.
        String mark = "cloudjobs" + System.nanoTime();
        new SendMessageTask(app).execute("MobileOffice", "SCAN", "NEW", "NORMAL", mark, "", "", "");
        assertTrue(AppRun.waitFor(() -> log.isFile() && uncheckedText(log).contains("event_msg=" + mark), 20000));
        // The query maps the first four arguments to app, service, action and event, and adds the
        // device's IMSI as imis.
        assertTrue(uncheckedText(log).contains("app=MobileOffice&service=SCAN&action=NEW&event=NORMAL&imis=" + AppRun.SUPPORTED_IMSI));
    }

    /**
     * Reads a file that may not exist yet or may be half written, returning "" on any failure so
     * the polling lambda needs no checked exception.
     */
    static String uncheckedText(File f) {
        try {
            return text(f);
        } catch (Exception e) {
            return "";
        }
    }
}
