/*
 * Robolectric tests of two jobs the app runs on its own: a SIM-state receiver that shows a dialog
 * when the SIM stops being ready, and a daily history clean-up that runs when home opens.
 * account() gives every test a fresh device, a default account whose user id is "u1", and the pdfs
 * folder. The clean-up test fills the scans, pdfs and snaps folders past ten entries, each with a
 * database row. It then starts home and checks that only the ten newest of each kind keep their
 * files and status 2. The others lose their files and drop to status 1.
 */
package com.obmemex.bizproductivitytool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TopActivity;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.dao.UserInfoDao;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.model.sim.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/** Jobs of the shared core that the app starts: the daily history clean-up from home, the SIM state receiver. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    Application app;
    FileInfoDao files;
    UserInfoDao users;
    String pdfs;

    /** A device whose SIM is outside the list (home then logs in to nothing) with a default account "alice". */
    @Before
    public void account() {
        app = AppRun.device("999990000000001");
        // The id returned by saveAccount is what saveCloudAccount stores. "u1" is the user id that
        // every FileInfo and UserInfo row in these tests carries.
        long acc = new AccountListService(app).saveAccount("alice", "pw", "CLOUD_HKT", "u1", true);
        PreferenceStore.saveCloudAccount(app, acc, "u1");
        app.getSharedPreferences("com.alrarex.cloudstorage", 0).edit().putString("account", "alice").commit();
        files = new FileInfoDao(app);
        users = new UserInfoDao(app);
        // Set before buildNamedPath is called here, and before the tests build the scans and snaps
        // folders the same way.
        StorageUtil.setAppContext(app);
        pdfs = StorageUtil.buildNamedPath("alice", "CLOUD_HKT", 222);
    }

    @Test
    public void simNotReadyShowsItsDialog() {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // With the SIM ready, the broadcast must raise no dialog. Idling the main looper lets the
        // receiver run before the assertion.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppRun.dialog());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the SIM is absent, the same broadcast raises an AlertDialog. Its overlay window
        // type lets it show without any activity on screen.
        AlertDialog d = (AlertDialog) AppRun.dialog();
        assertEquals(app.getString(R.string.detect_sim_dialog_msg), String.valueOf(shadowOf(d).getMessage()));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, d.getWindow().getAttributes().type);
    }

    @Test
    public void homeKeepsTheNewestTenScansPdfsAndSnaps() throws Exception {
        // The user row's latest date is two days old, so the daily clean-up counts as not yet run
        // today and must run when home opens.
        users.insertAndGetId(new UserInfo("CLOUD_HKT", "alice", "u1", new Date(System.currentTimeMillis() - 2 * 86400000L)));
        ScanGroupInfoDao groups = new ScanGroupInfoDao(app);
        String scans = StorageUtil.buildNamedPath("alice", "CLOUD_HKT", 111);
        String snaps = StorageUtil.buildNamedPath("alice", "CLOUD_HKT", 333);
        long now = System.currentTimeMillis();
        // Each kind exceeds the limit of ten: 13 scans, 12 PDFs and 11 snaps. So indices 10 to 12,
        // 10 to 11 and 10 alone are the ones expected to go.
        long[] gid = new long[13], pid = new long[12], sid = new long[11];
        for (int i = 0; i < 13; i++) { // index 0 is the newest
            ScanGroupInfo g = new ScanGroupInfo();
            g.setScanGroupName("Scan" + i);
            g.setPageOrder("");
            gid[i] = groups.addReturnId(g);
            // Modify dates are set one minute apart after insertion, so index i is i minutes old.
            groups.updateModifyDate(gid[i], new Date(now - i * 60000L));
            // Every page row gets the same date, so the order the clean-up keeps for scans has to
            // come from the group's modify date.
            FileInfo page = new FileInfo("u1", "SCANCROP", "p.jpg", 2, new Date());
            page.setScanGroupId(gid[i]);
            files.addFileInfo(page);
            new File(scans + "Scan" + i).mkdirs();
        }
        for (int i = 0; i < 12; i++) {
            pid[i] = pdf("d" + i + ".pdf", new Date(now - i * 60000L));
        }
        for (int i = 0; i < 11; i++) {
            sid[i] = files.addFileInfo(new FileInfo("u1", "SNAP", "s" + i + ".jpg", 2, new Date(now - i * 60000L)));
            touch(snaps + "s" + i + ".jpg");
        }

        AppRun.start(home());
        // The test treats the user's latest date turning to today as the sign that the clean-up
        // has finished. It polls for up to 5000 ms before checking any files.
        assertTrue(AppRun.waitFor(() -> isToday(users.findByUserId("u1").getLatestDate()), 5000));

        for (int i = 0; i < 13; i++) {
            FileInfo page = (FileInfo) files.findByScanGroupIdAndFunction(gid[i], "SCANCROP").get(0);
            assertEquals(i < 10, new File(scans + "Scan" + i).exists());
            // Pruned entries keep their database row, but its status drops from 2 to 1. The newest
            // ten stay at 2.
            assertEquals(i < 10 ? 2 : 1, page.getStatus());
        }
        for (int i = 0; i < 12; i++) {
            assertEquals(i < 10, new File(pdfs + "d" + i + ".pdf").exists());
            // A PDF is pruned together with its .jpg companion of the same base name.
            assertEquals(i < 10, new File(pdfs + "d" + i + ".jpg").exists());
            assertEquals(i < 10 ? 2 : 1, files.findById(pid[i]).getStatus());
        }
        for (int i = 0; i < 11; i++) {
            assertEquals(i < 10, new File(snaps + "s" + i + ".jpg").exists());
            assertEquals(i < 10 ? 2 : 1, files.findById(sid[i]).getStatus());
        }
    }

    @Test
    public void missingUserRowIsCreatedAndASecondRunTheSameDayDeletesNothing() throws Exception {
        // Eleven PDFs, all dated now, is one more than the limit. Yet neither run below removes
        // any of them.
        long[] pid = new long[11];
        for (int i = 0; i < 11; i++) {
            pid[i] = pdf("d" + i + ".pdf", new Date());
        }
        AppRun.start(home());
        // No user row exists before this start, so home has to create one from the default
        // account's username and cloud type.
        assertTrue(AppRun.waitFor(() -> users.findByUserId("u1") != null, 5000));
        UserInfo user = users.findByUserId("u1");
        assertEquals("alice", user.getUsername());
        assertEquals("CLOUD_HKT", user.getCloudType());

        Calendar early = Calendar.getInstance();
        early.set(Calendar.HOUR_OF_DAY, 0);
        early.set(Calendar.MINUTE, 0);
        early.set(Calendar.SECOND, 1);
        // A latest date of 00:00:01 today still counts as the same day. The second start must
        // refresh the date but skip the deletion.
        users.changeUserLatestDate(user.getAccountId(), early.getTime());
        AppRun.start(home());
        // A latest date later than 00:00:01 proves the second start ran its job, which is what
        // makes the following "nothing deleted" checks meaningful.
        assertTrue(AppRun.waitFor(() -> users.findByUserId("u1").getLatestDate().after(early.getTime()), 5000));
        for (int i = 0; i < 11; i++) {
            assertTrue(new File(pdfs + "d" + i + ".pdf").exists());
            assertEquals(2, files.findById(pid[i]).getStatus());
        }
    }

    /** Home as the splash screen opens it. */
    Intent home() {
        Bundle result = new Bundle();
        result.putInt("start", 1);
        return new Intent(app, TopActivity.class).putExtra("result", result);
    }

    /**
     * Creates an empty PDF and a .jpg with the same base name, then adds a PDF row with status 2
     * for user "u1". Returns the new row's id.
     */
    long pdf(String name, Date date) throws Exception {
        touch(pdfs + name);
        touch(pdfs + name.replace(".pdf", ".jpg"));
        return files.addFileInfo(new FileInfo("u1", "PDF", name, 2, date));
    }

    static boolean isToday(Date d) {
        // Compares the first ten characters of DateUtil.formatDate for both dates. The check
        // counts the same day only if those characters hold the date part.
        return DateUtil.formatDate(d).startsWith(DateUtil.formatDate(new Date()).substring(0, 10));
    }

    static void touch(String path) throws Exception {
        File f = new File(path);
        // Creating the parent folders first lets the test create files in folders that don't exist
        // yet. createNewFile leaves an existing file as it is.
        f.getParentFile().mkdirs();
        f.createNewFile();
    }
}
