/*
 * Checks the DAO and service layers over the app database under Robolectric. The rows covered are
 * accounts with encrypted names and passwords, file rows and scan groups that owner "0" shares
 * with every account, transfer status resets, and the user and SIM tables. Each test gets a fresh
 * application and so an empty database, and db() builds the services over it. raw() reads stored
 * columns straight through BizDbHelper to show what is on disk, and names() turns query results
 * into a string for compact comparisons.
 */
package com.obmemex.bizproductivitytool.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.database.UserItemListService;
import com.obmemex.bizproductivitytool.model.BizDbHelper;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.model.sim.SimInfo;
import com.obmemex.bizproductivitytool.util.CBCCryptoServices;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Account, file, scan-group, user and SIM rows of bizFileManagement.db, as the areas use them. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    Application app;
    /**
     * Services and DAOs that db() rebuilds before each test, over that test's application.
     */
    AccountListService accounts;
    AccountInfoDao accountDao;
    FileInfoDao files;

    @Before
    public void db() {
        app = RuntimeEnvironment.getApplication();
        accounts = new AccountListService(app);
        accountDao = new AccountInfoDao(app);
        files = new FileInfoDao(app);
    }

    @Test
    public void accountsAreStoredEncryptedFoundListedRenamedAndRemoved() {
        long a = accounts.saveAccount("alice", "secret", "CLOUD_HKT", "u1", false);
        long b = accounts.saveAccount("bob", "pw2", "DROPBOX", "u2", false);
        // On disk both columns start with "OTG{{" and contain neither plain value.
        String[] stored = raw(a);
        assertTrue(stored[0].startsWith("OTG{{") && !stored[0].contains("alice"));
        assertTrue(stored[1].startsWith("OTG{{") && !stored[1].contains("secret"));

        // Lookups match on name and cloud type together, so alice exists only for CLOUD_HKT.
        assertTrue(accounts.isUsernameExisting("alice", "CLOUD_HKT"));
        assertFalse(accounts.isUsernameExisting("alice", "DROPBOX"));
        assertEquals(a, accounts.getAccountByUserId("u1").getAccountId());
        assertEquals(b, accounts.getAccountByPassword("pw2").getAccountId());
        assertEquals(1, accounts.getAccountsByType("DROPBOX").size());
        // listAccounts gives back plain values, with the name as account and the password as
        // subtitle; alice comes first.
        List<AccountItem> list = accounts.listAccounts();
        assertEquals(2, list.size());
        assertEquals("alice", list.get(0).getAccount());
        assertEquals("secret", list.get(0).getSubtitle());

        AccountInfo alice = accounts.getAccountById(a);
        alice.setUsername("alice2");
        // The update rewrites the row: the old name no longer matches, and the password is kept.
        assertEquals(1, accountDao.updateAccountInfo(alice));
        assertNull(accountDao.findByUsername("alice", "CLOUD_HKT"));
        assertEquals("secret", accountDao.findByUsername("alice2", "CLOUD_HKT").getPassword());
        assertTrue(accounts.changeAccountPassword(a, "new"));
        assertEquals("new", accounts.getAccountById(a).getPassword());

        // deleteAccountRecord removes the row; afterwards the id finds nothing.
        assertTrue(accounts.deleteAccountRecord(b));
        assertNull(accounts.getAccountById(b));
    }

    @Test
    public void oneDefaultAccountWhosePasswordIsResetOrCleared() {
        long a = accounts.saveAccount("alice", "secret", "CLOUD_HKT", "u1", false);
        long b = accounts.saveAccount("bob", "pw2", "DROPBOX", "u2", false);
        // Making b the default unsets a, so only one default remains.
        accounts.setDefaultAccount(a);
        accounts.setDefaultAccount(b);
        assertEquals(b, accounts.getDefaultAccount().getAccountId());
        assertFalse(accounts.getAccountById(a).isDefault());

        // updateDefaultPassword changes only the default row; a keeps "secret".
        assertTrue(accounts.updateDefaultPassword("000000"));
        assertEquals(b, accounts.getAccountByPassword("000000").getAccountId());
        assertEquals("secret", accounts.getAccountById(a).getPassword());
        // clearDefaultAccount empties both passwords, a's as well although a is not the default;
        // b's column is stored as a plain empty string.
        accounts.clearDefaultAccount();
        assertEquals("", accounts.getAccountById(a).getPassword());
        assertEquals("", raw(b)[1]);

        // After disabling, no default is found and updateDefaultPassword returns false.
        accounts.disableDefaultAccount();
        assertNull(accounts.getDefaultAccount());
        assertFalse(accounts.updateDefaultPassword("000000"));
    }

    @Test
    public void deletingAnAccountRemovesItsSyncedFilesAndUserRow() throws Exception {
        long a = accounts.saveAccount("alice", "secret", "CLOUD_HKT", "u1", true);
        // Mounted external storage lets StorageUtil build alice's CLOUD_HKT folder for type 222.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtil.setAppContext(app);
        String pdfs = StorageUtil.buildNamedPath("alice", "CLOUD_HKT", 222);
        new File(pdfs).mkdirs();
        new File(pdfs + "synced.pdf").createNewFile();
        new File(pdfs + "local.pdf").createNewFile();
        // synced.pdf gets status 2 and local.pdf gets status 0.
        long synced = files.addFileInfo(new FileInfo("u1", "PDF", "synced.pdf", 2, new Date()));
        long local = files.addFileInfo(new FileInfo("u1", "PDF", "local.pdf", 0, new Date()));
        UserItemListService users = new UserItemListService(app);
        users.saveAccountIntoDB("alice", "CLOUD_HKT", "u1");

        // Deleting the account removes its row and its user row, deletes the status 2 file and
        // sets that row to 1. The status 0 file and row are left alone, and a second delete of the
        // same id still returns true.
        assertTrue(accounts.deleteAccount(a));
        assertNull(accounts.getAccountById(a));
        assertNull(users.getUserByUserId("u1"));
        assertFalse(new File(pdfs + "synced.pdf").exists());
        assertEquals(1, files.findById(synced).getStatus());
        assertTrue(new File(pdfs + "local.pdf").exists());
        assertEquals(0, files.findById(local).getStatus());
        assertTrue(accounts.deleteAccount(a));
    }

    @Test
    public void plainAccountRowsAreEncryptedWhenReadAndBadInputIsRefused() {
        SQLiteDatabase db = new BizDbHelper(app).getWritableDatabase();
        // Inserts plain values straight into account_info, bypassing the service's encryption.
        db.execSQL("INSERT INTO account_info(cloud_type,username,password,user_id) VALUES (?,?,?,?)",
                new Object[] {"DROPBOX", "carol", "pw", "u3"});
        db.close();
        // Reading through the service returns the plain values and leaves the stored name
        // encrypted from then on.
        AccountInfo carol = accounts.getAccountByUserId("u3");
        assertEquals("carol", carol.getUsername());
        assertEquals("pw", carol.getPassword());
        assertTrue(raw(carol.getAccountId())[0].startsWith("OTG{{"));
        assertEquals(carol.getAccountId(), accountDao.findByUsername("carol", "DROPBOX").getAccountId());

        // saveAccount returns 0 and adds nothing for an empty password, a null name or an empty
        // cloud type, so only carol is listed.
        assertEquals(0, accounts.saveAccount("dave", "", "DROPBOX", "u4", false));
        assertEquals(0, accounts.saveAccount(null, "pw", "DROPBOX", "u4", false));
        assertEquals(0, accounts.saveAccount("dave", "pw", "", "u4", false));
        assertEquals(1, accounts.listAccounts().size());
        assertNull(accountDao.findByUsername("", "DROPBOX"));
        assertNull(accountDao.findById(999L));
        assertNull(accounts.getAccountById(999));
        assertNull(accounts.getAccountByPassword("nothing"));
        // Id 0 and unknown ids give null, 0 or false.
        assertEquals(0, accountDao.updatePassword(0, "x"));
        assertFalse(accounts.changeAccountPassword(999, "x"));
        // With no CLOUD_HKT account, a single placeholder item comes back with id -1 and the
        // none-account message as title.
        List<AccountItem> none = accounts.getAccountsByTypeOrPlaceholder("CLOUD_HKT", app);
        assertEquals(1, none.size());
        assertEquals(-1, none.get(0).getAccountId());
        assertEquals(app.getString(R.string.hkt_cloud_none_account_msg), none.get(0).getTitle());

        // a row whose name is already encrypted and whose password is plain keeps its name encrypted
        db = new BizDbHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO account_info(cloud_type,username,password,user_id) VALUES (?,?,?,?)",
                new Object[] {"DROPBOX", "OTG{{" + CBCCryptoServices.encrypt("erin") + "}}", "pw", "u5"});
        db.close();
        // The already encrypted name is decrypted once, not encrypted twice, and the plain
        // password is now stored encrypted too.
        AccountInfo erin = accounts.getAccountByUserId("u5");
        assertEquals("erin", erin.getUsername());
        assertTrue(raw(erin.getAccountId())[0].startsWith("OTG{{"));
        assertTrue(raw(erin.getAccountId())[1].startsWith("OTG{{"));
        assertEquals(erin.getAccountId(), accountDao.findByUsername("erin", "DROPBOX").getAccountId());
    }

    @Test
    public void filesOfTheDefaultAccountAreSharedAndListedNewestFirst() {
        long t = System.currentTimeMillis();
        // a_1.pdf belongs to owner "0", whose rows appear for every account.
        files.addFileInfo(new FileInfo("0", "PDF", "a_1.pdf", 0, new Date(t - 120000)));
        files.addFileInfo(new FileInfo("u1", "PDF", "ax1.pdf", 2, new Date(t - 60000)));
        files.addFileInfo(new FileInfo("u2", "PDF", "b.pdf", 2, new Date(t)));
        files.addFileInfo(new FileInfo("u1", "SNAP", "s.jpg", 2, new Date(t)));

        // Newest first: ax1.pdf (1 minute old) comes before a_1.pdf (2 minutes), while u2's b.pdf
        // and the SNAP row are left out.
        assertEquals("[ax1.pdf, a_1.pdf]", names(files.findByAccountIdAndFunction("u1", "PDF")));
        assertEquals("[a_1.pdf]", names(files.findByAccountIdAndFunction("0", "PDF")));
        // The name is a LIKE pattern, so the underscore is escaped; an unescaped "a_1" would also
        // match ax1.pdf.
        assertEquals("[a_1.pdf]", names(files.findByAccountIdAndFunctionLikeFileName("u1", "PDF", "a\\_1")));
        assertEquals("[ax1.pdf]", names(files.findByAccountIdAndFunctionAndStatus("u1", "PDF", 2)));
        // The plain by-name lookup matches only the account's own rows, while the OrDefault form
        // also finds the row owned by "0".
        assertNull(files.findByAccountIdAndFunctionAndName("u1", "PDF", "a_1.pdf"));
        assertEquals("0", files.findByAccountIdOrDefaultAndFunctionAndName("u1", "PDF", "a_1.pdf").getUserId());
        assertNull(files.findByAccountIdAndFunctionAndName("u1", "PDF", ""));
        // A taken PDF name gets (1) inserted before the extension.
        assertEquals("a_1(1).pdf", new PdfRowItemListService(app).renameFileIfExistence("a_1.pdf"));

        assertTrue(files.removeByAccountId("u2"));
        // removeByAccountId returns false for a null id; after removing u2 its list is empty.
        assertFalse(files.removeByAccountId(null));
        assertEquals("[]", names(files.findByAccountId("u2")));
    }

    @Test
    public void transfersCutOffAreResetAndUnknownFileIdsChangeNothing() {
        long up = files.addFileInfo(new FileInfo("u1", "PDF", "up.pdf", 3, new Date()));
        long down = files.addFileInfo(new FileInfo("u1", "PDF", "down.pdf", 5, new Date()));
        // Each reset returns the number of rows changed: status 3 becomes 0 and status 5 becomes
        // 1.
        assertEquals(1, files.resetUploadingFiles());
        assertEquals(1, files.resetDownloadingFiles());
        assertEquals(0, files.findById(up).getStatus());
        assertEquals(1, files.findById(down).getStatus());

        // A null, zero or unknown id finds nothing, updates no row and removes nothing.
        assertNull(files.findById(null));
        assertNull(files.findById(0L));
        assertNull(files.findById(999L));
        assertEquals(0, files.updateStatus(0, 2));
        assertEquals(0, files.updateStatus(999, 2));
        assertFalse(files.removeById(999));
        assertTrue(files.findByScanGroupIdAndFunction(null, "SCANCROP").isEmpty());
        assertEquals(0, files.countByScanGroupId(0L));
    }

    @Test
    public void scanGroupsOfTheDefaultAccountAreSharedAndGetFreeNames() {
        ScanGroupInfoDao groups = new ScanGroupInfoDao(app);
        // Groups store no owner; group() ties each one to a user through its page row.
        long shared = group(groups, "Scan", "0");
        long mine = group(groups, "Mine", "u1");

        // u1 sees its own group plus the one owned by "0", while "0" sees only its own.
        assertEquals(2, groups.findByAccountId("u1").size());
        assertEquals(1, groups.findByAccountId("0").size());
        assertEquals(shared, groups.findByAccUserIdAndName("u1", "Scan").getScanGroupId());
        assertNull(groups.findByAccUserIdAndName("u2", "Mine"));
        // A taken scan name gets _1 appended, unlike the (1) form used for PDFs.
        assertEquals("Scan_1", new ScanRowItemListService(app).renameFileIfExistence("Scan"));
        assertEquals(1, groups.updatePageOrder(mine, "7"));
        assertEquals("7", groups.find(mine).getPageOrder());

        assertNull(groups.find(999L));
        assertNull(groups.find(null));
        assertEquals(0, groups.updatePageOrder(0, "7"));
        // updatePageOrder returns 0 for id 0 or a null order.
        assertEquals(0, groups.updatePageOrder(mine, null));
        assertFalse(groups.removeByUserId(null));
        // removeByUserId returns false for null and deletes u1's group.
        assertTrue(groups.removeByUserId("u1"));
        assertNull(groups.find(mine));
    }

    @Test
    public void userAndSimRows() {
        UserItemListService users = new UserItemListService(app);
        // saveAccountIntoDB returns 0 for an empty name or a null cloud type.
        assertEquals(0, users.saveAccountIntoDB("", "CLOUD_HKT", "u1"));
        assertEquals(0, users.saveAccountIntoDB("alice", null, "u1"));
        assertTrue(users.saveAccountIntoDB("alice", "CLOUD_HKT", "u1") > 0);
        assertEquals("alice", users.getUserByUserId("u1").getUsername());
        assertNull(users.getUserByUserId("u9"));
        users.deleteUserByUserId("u1");
        assertNull(users.getUserByUserId("u1"));
        // Removing user rows for "0" when none exist returns false.
        assertFalse(new UserInfoDao(app).removeByUserId("0"));

        SimInfoDbDao sims = new SimInfoDbDao(app);
        sims.createTables();
        sims.addSimInfo(new SimInfo("imsi1", "$", new Date()));
        SimInfo sim = (SimInfo) sims.listSimInfo().get(0);
        sims.changeSimType(sim.getSimId(), "imsi2", "B", new Date());
        // Updating by the row's id rewrites its IMSI and type; id 999 matches no row, so the
        // single row ends as imsi2 and B.
        sims.changeSimType(999, "imsi3", "T", new Date());
        List<SimInfo> all = sims.listSimInfo();
        assertEquals(1, all.size());
        assertEquals("imsi2", all.get(0).getSimImsi());
        assertEquals("B", all.get(0).getCloudType());
    }

    /**
     * Adds a group with an empty page order and one SCANCROP page p.jpg owned by user, then
     * returns the group id; the page row links the group to that user.
     */
    long group(ScanGroupInfoDao groups, String name, String user) {
        ScanGroupInfo g = new ScanGroupInfo();
        g.setScanGroupName(name);
        g.setPageOrder("");
        long id = groups.addReturnId(g);
        FileInfo page = new FileInfo(user, "SCANCROP", "p.jpg", 0, new Date());
        page.setScanGroupId(id);
        files.addFileInfo(page);
        return id;
    }

    String[] raw(long accountId) {
        // Reads the stored username and password through a new helper, without decryption. The row
        // must exist, because the cursor is read without checking moveToFirst.
        SQLiteDatabase db = new BizDbHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT username, password FROM account_info WHERE account_id=?",
                new String[] {String.valueOf(accountId)});
        c.moveToFirst();
        String[] r = {c.getString(0), c.getString(1)};
        c.close();
        db.close();
        return r;
    }

    /**
     * Collects the file names of FileInfo rows in query order into a string such as [ax1.pdf,
     * a_1.pdf].
     */
    static String names(ArrayList<?> rows) {
        List<String> n = new ArrayList<>();
        for (Object r : rows) {
            n.add(((FileInfo) r).getFileName());
        }
        return n.toString();
    }
}
