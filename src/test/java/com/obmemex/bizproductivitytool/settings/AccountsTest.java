/*
 * Robolectric tests of the settings screen's account list, run against the servers AppRun starts.
 * openAccounts launches home on the supported SIM, opens the first settings row and keeps its
 * AccountManagerFragment. Each test then taps rows by title, fills and saves the account dialog,
 * and checks the outcome in three places: the adapter's rows, what AccountListService has stored,
 * and the toasts, preferences, tokens and files left behind. Helpers find rows by matching titles
 * in the adapter rather than by fixed positions, because adding or deleting an account shifts
 * later rows.
 */
package com.obmemex.bizproductivitytool.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alrarex.bbiservice.service.CloudService;
import com.alrarex.dropbox.database.TransferDatabase;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.BrowseCloudRoot;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TopActivity;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.obmemex.bizproductivitytool.snap.SnapJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.CloudStorageServer;

/** Account management from the settings list: the list, adding, editing, defaults, deleting, the cloud root. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Reassigned by openAccounts before each test: home is the launched main screen, screen the
     * detail activity opened from settings row 0, and accounts the fragment in its detail
     * container. The helpers below read these fields, so none of them works before openAccounts
     * has run.
     */
    TopActivity home;
    SettingListDetailActivity screen;
    AccountManagerFragment accounts;

    @Before
    public void openAccounts() throws Exception {
        AppRun.startServers();
        home = SettingsTest.home(AppRun.SUPPORTED_IMSI);
        screen = (SettingListDetailActivity) SettingsTest.row(SettingsTest.settings(home), 0);
        // The fragment is looked up in the detail container rather than created here, so the tests
        // see the instance the activity built, and later calls such as refreshAccountList act on
        // the list shown.
        accounts = (AccountManagerFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.item_detail_container);
        // The condition never holds, so this always waits the full 500 ms, and its outcome is not
        // checked.
        AppRun.waitFor(() -> false, 500);
    }

    String text(int id) {
        return screen.getString(id);
    }

    int position(String title) {
        // Scans the adapter from the top and returns the first row whose title equals the given
        // one, or -1 when none does; header rows are counted too, so positions include them.
        for (int i = 0; i < accounts.accountAdapter.getCount(); i++) {
            if (title.equals(accounts.accountAdapter.getAccount(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    View rowView(String title) {
        ListView list = (ListView) accounts.getView().findViewById(R.id.accounts_listview);
        // ListView children exist only for rows on screen, so the adapter position is shifted by
        // the first visible position. A row off screen or absent (position -1) gives an index out
        // of range, and getChildAt then returns null.
        return list.getChildAt(position(title) - list.getFirstVisiblePosition());
    }

    /** Taps the row of that title; the account dialog it opens, or null. */
    Dialog tap(String title) {
        ListView list = (ListView) accounts.getView().findViewById(R.id.accounts_listview);
        shadowOf(list).performItemClick(position(title));
        Dialog d = AppRun.dialog();
        // Only a dialog with an OK button counts as the account dialog, so a tap that shows some
        // other dialog, or none, yields null; addOperatorCloudAccountAndItsErrors relies on this
        // to check that a header no longer opens one.
        return d != null && d.findViewById(R.id.btn_ok) != null ? d : null;
    }

    /** Fills the account dialog and saves it (on Wi-Fi, with no roaming warning). */
    void save(Dialog d, String name, String password) throws Exception {
        ((EditText) d.findViewById(R.id.input_name)).setText(name);
        ((EditText) d.findViewById(R.id.input_password)).setText(password);
        // Returns right after the click. Any toast, stored change or second dialog it leads to is
        // checked by the caller, often through toasted, since the sign-in goes to the server.
        d.findViewById(R.id.btn_ok).performClick();
    }

    boolean toasted(String s) throws Exception {
        // Compares against the latest toast only and polls for up to 20 seconds, so an earlier
        // toast with the same text also passes if no later toast has replaced it.
        return AppRun.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    AccountInfo stored(String name) {
        // Reads storage afresh on each call. It matches the title in the account list, then loads
        // the full record by that account's id, so the password and default flag reflect what was
        // saved; returns null when no title matches.
        for (Object o : new AccountListService(screen).listAccounts()) {
            AccountItem a = (AccountItem) o;
            if (name.equals(a.getTitle())) {
                return new AccountListService(screen).getAccountById(a.getAccountId());
            }
        }
        return null;
    }

    /** Adds the operator-cloud account cloud2 through the HKT header's dialog. */
    void addCloud2() throws Exception {
        Dialog add = tap(text(R.string.account_cloud_type_title_CLOUD_HKT));
        // A new account starts with the default box unchecked, which is why cloud2 is stored as
        // non-default below.
        assertFalse(((CheckBox) add.findViewById(R.id.checkbox_default)).isChecked());
        save(add, "cloud2", "cloudpass2");
        assertTrue(toasted(String.format(text(R.string.Cloud_login_success), "cloud2")));
        // Waits up to 5 seconds for the row to appear after the success toast; the result is not
        // asserted, so callers check the row or storage themselves.
        AppRun.waitFor(() -> position("cloud2") > 0, 5000);
    }

    /** The app comes back to the front (as after the Dropbox sign-in page). */
    void resume() {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Pausing before resuming makes onResume run as it does on a real return, and idling the
        // main looper then runs whatever that call queued.
        in.callActivityOnPause(screen);
        in.callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsQuotaOfDefaultAndLogsItInOnOpen() throws Exception {
        String hkt = text(R.string.account_cloud_type_title_CLOUD_HKT);
        String dropbox = text(R.string.account_cloud_type_title_DROPBOX);
        // Rows are grouped by cloud type: each type's header row comes first, then its accounts.
        // The single signed-in account cloud1 therefore sits between the two headers, and the list
        // has three rows.
        assertEquals(0, position(hkt));
        assertEquals(1, position("cloud1"));
        assertEquals(2, position(dropbox));
        assertEquals(3, accounts.accountAdapter.getCount());
        assertTrue(accounts.accountAdapter.getAccount(1).isOn());

        // Clearing the cached user info and session makes the reopened accounts screen sign in
        // again. The wait then passes only once that sign-in has refilled userInfo with a positive
        // quota.
        CloudService.getInstance().userInfo = null;
        CloudService.sessionId = null;
        SettingsTest.row(SettingsTest.settings(home), 0);
        assertTrue(AppRun.waitFor(() -> CloudService.getInstance().userInfo != null
                && CloudService.getInstance().userInfo.accountquota > 0, 20000));
        accounts.refreshAccountList();
        shadowOf(Looper.getMainLooper()).idle();
        TextView quota = (TextView) rowView("cloud1").findViewById(R.id.accountQuota);
        assertEquals(View.VISIBLE, quota.getVisibility());
        // The quota text must read used/total followed by a percentage, for example 5M/200M(2%);
        // the message argument shows the actual text if it does not match.
        assertTrue(quota.getText().toString(), quota.getText().toString().matches(".+/200M\\(\\d+%\\)"));
    }

    @Test
    public void roamingSwitchDecidesTheSaveWarning() throws Exception {
        String hkt = text(R.string.account_cloud_type_title_CLOUD_HKT);
        // Sets mobile data with roaming on while roaming is not yet allowed, so OK on an empty add
        // dialog is stopped by the roaming alert before any input check.
        SnapJobsTest.network(ConnectivityManager.TYPE_MOBILE, true);
        Dialog add = tap(hkt);
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals(text(R.string.alert_roam), SettingsTest.message(AppRun.dialog()));
        SettingsTest.press(AppRun.dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Declining the alert closes the add dialog as well as the alert.
        assertFalse(add.isShowing());

        ListView list = (ListView) SettingsTest.settings(home).findViewById(android.R.id.list);
        // Row 1 of the settings list holds the roaming checkbox. Clicking it stores the
        // permission, and a freshly opened settings list shows it checked, so the setting
        // persists.
        list.getChildAt(1).findViewById(R.id.show_roaming_state).performClick();
        assertTrue(NetworkUtils.isRoamingAllowed(screen));
        ListView again = (ListView) SettingsTest.settings(home).findViewById(android.R.id.list);
        assertTrue(((CheckBox) again.getChildAt(1).findViewById(R.id.show_roaming_state)).isChecked());

        add = tap(hkt);
        add.findViewById(R.id.btn_ok).performClick();
        // With roaming allowed, the same empty save passes the network check and reaches input
        // validation, whose toast leaves the dialog open.
        assertEquals("Non exist account", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
    }

    @Test
    public void addOperatorCloudAccountAndItsErrors() throws Exception {
        Dialog add = tap(text(R.string.account_cloud_type_title_CLOUD_HKT));
        assertEquals(text(R.string.settings_account_add_title),
                ((TextView) add.findViewById(R.id.dialog_title)).getText().toString());
        // The checks run in order on one dialog: empty name, a name already stored, empty
        // password, then a password the server rejects. Only the last one goes to the server, so
        // it is awaited with toasted, and nothing is stored for it.
        save(add, "", "x");
        assertEquals("Non exist account", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        save(add, "cloud1", "x");
        assertEquals(text(R.string.cloud_account_exists), ShadowToast.getTextOfLatestToast());
        save(add, "cloud2", "");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        save(add, "cloud2", "bad");
        assertTrue(toasted(String.format(text(R.string.account_login_error_msg), "cloud2")));
        assertNull(stored("cloud2"));

        addCloud2();
        AccountInfo cloud2 = stored("cloud2");
        assertEquals("cloudpass2", cloud2.getPassword());
        assertFalse(cloud2.isDefault());
        // Once an operator-cloud account has been added, its header no longer opens an add dialog.
        assertNull(tap(text(R.string.account_cloud_type_title_CLOUD_HKT)));
    }

    @Test
    public void editPassword() throws Exception {
        addCloud2();
        AccountListService service = new AccountListService(screen);
        // The stored password is changed outside the list, and reloadAccounts makes the list pick
        // it up, so the edit dialog starts from a known outdated value.
        service.changeAccountPassword(stored("cloud2").getAccountId(), "outdated");
        accounts.reloadAccounts();

        Dialog edit = tap("cloud2");
        assertEquals(text(R.string.settings_account_edit_title),
                ((TextView) edit.findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(edit.findViewById(R.id.input_name).isEnabled());
        save(edit, "cloud2", "wrong");
        assertTrue(toasted(String.format(text(R.string.account_login_error_msg), "cloud2")));
        // A failed sign-in leaves the stored password untouched; only the successful sign-in below
        // replaces it.
        assertEquals("outdated", stored("cloud2").getPassword());

        save(tap("cloud2"), "cloud2", "cloudpass2");
        assertTrue(toasted(String.format(text(R.string.Cloud_login_success), "cloud2")));
        assertEquals("cloudpass2", stored("cloud2").getPassword());
        // Editing updates the existing record: the operator-cloud accounts remain exactly cloud1
        // and cloud2, with no copy added.
        assertEquals(2, new AccountListService(screen).getAccountsByType(AppConstants.CLOUD_HKT).size());
    }

    @Test
    public void homeOfflineKeepsTheDefaultAccountsPassword() throws Exception {
        addCloud2();
        // With cloud2 made default and the device offline, pausing and resuming home must leave
        // the default account's saved password unchanged.
        new AccountListService(screen).setDefaultAccount(stored("cloud2").getAccountId());
        SnapJobsTest.network(null, false);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(home);
        in.callActivityOnResume(home);
        assertEquals("cloudpass2", stored("cloud2").getPassword());
    }

    @Test
    public void makeDefaultOpensCloudRootThenDeleteRemovesRowsAndFiles() throws Exception {
        // Lays out a scan folder in cloud2's server storage, one byte per file, so the cloud root
        // lists a folder named OtherPhone to pick.
        File scan = new File(CloudStorageServer.STORE, "cloud2/MobileOffice/OtherPhone/MyScan/Receipt");
        for (String f : new String[] {"cropped/page1.jpg", "raw/page1.jpg", "group.inf"}) {
            new File(scan, f).getParentFile().mkdirs();
            Files.write(new File(scan, f).toPath(), new byte[] {1});
        }
        addCloud2();
        // Creates a local folder for cloud2 through buildNamedPath with a one-byte file in it;
        // deleting the account is expected to remove the whole folder.
        File thumbnails = new File(StorageUtil.buildNamedPath("cloud2", "CLOUD_HKT", 111) + AppConstants.PATH_SUFFIX);
        thumbnails.mkdirs();
        Files.write(new File(thumbnails, "page1.jpg").toPath(), new byte[] {1});

        // Clicking the row's status view makes the account default and opens the cloud root
        // browser for it.
        rowView("cloud2").findViewById(R.id.itemStatus).performClick();
        BrowseCloudRoot root = (BrowseCloudRoot) AppRun.next(screen, 20000);
        AccountInfo cloud2 = stored("cloud2");
        assertTrue(cloud2.isDefault());
        assertEquals(cloud2.getAccountId(), CloudUtil.getCurrentAccountId(screen));
        assertFalse(stored("cloud1").isDefault());
        // A one-element array lets the polling lambda record the index, because captured locals
        // must be effectively final. The last matching entry wins, and -1 means the folder is not
        // listed yet.
        int[] at = {-1};
        assertTrue(AppRun.waitFor(() -> {
            for (int i = 0; root.getListAdapter() != null && i < root.getListAdapter().getCount(); i++) {
                if ("OtherPhone".equals(((FileListEntry) root.getListAdapter().getItem(i)).getName())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }, 20000));
        shadowOf(root.getListView()).performItemClick(at[0]);
        SettingsTest.press(AppRun.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(root::isFinishing, 20000));
        // Confirming the chosen folder finishes the browser and leaves file records for cloud2's
        // user.
        assertTrue(new AccountListService(screen).hasFilesFor(cloud2.getUserId()));

        Dialog edit = tap("cloud2");
        edit.findViewById(R.id.btn_delete).performClick();
        SettingsTest.press(AppRun.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(stored("cloud2"));
        assertEquals(-1, position("cloud2"));
        // Deleting the default account also resets the current account id to 0 and removes the
        // local folder created above.
        assertEquals(0, CloudUtil.getCurrentAccountId(screen));
        assertFalse(thumbnails.exists());
    }

    @Test
    public void removeDefaultKeepsSimAccountUndeletable() throws Exception {
        Dialog edit = tap("cloud1");
        // The SIM-provided account hides both delete and password, so it cannot be removed here;
        // only its default flag can change.
        assertEquals(View.GONE, edit.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.input_password).getVisibility());
        CheckBox def = (CheckBox) edit.findViewById(R.id.checkbox_default);
        assertTrue(def.isChecked());
        def.setChecked(false);
        // Saving with the default box unchecked removes the default in every place checked here:
        // the stored default, the shared preference under account, the current account id (now 0)
        // and the row's on state.
        save(edit, "cloud1", "");
        assertFalse(edit.isShowing());
        assertNull(new AccountListService(screen).getDefaultAccount());
        assertNull(screen.getSharedPreferences("com.alrarex.cloudstorage", 0).getString("account", null));
        assertEquals(0, CloudUtil.getCurrentAccountId(screen));
        assertFalse(accounts.accountAdapter.getAccount(position("cloud1")).isOn());
    }

    @Test
    public void addDropboxThenDeleteItWithItsToken() throws Exception {
        Dialog add = tap(text(R.string.account_cloud_type_title_DROPBOX));
        // The Dropbox dialog has no name field. Saving it closes the dialog and starts another
        // screen, and resume then stands for the return from that screen.
        assertEquals(View.GONE, add.findViewById(R.id.input_name).getVisibility());
        save(add, "", "");
        assertFalse(add.isShowing());
        assertNotNull(AppRun.next(screen, 500));
        resume();
        String email = "local@localhost";
        assertTrue(toasted(String.format(text(R.string.Cloud_login_success), email)));
        // The signed-in account is titled by its email and listed after the Dropbox header, and
        // exactly one token is stored.
        assertTrue(position(email) > position(text(R.string.account_cloud_type_title_DROPBOX)));
        assertEquals(1, TransferDatabase.getInstance(screen).getAllTokens().size());
        // Adding this account leaves cloud1 as both the current account and the value of the
        // account preference.
        assertEquals(stored("cloud1").getAccountId(), CloudUtil.getCurrentAccountId(screen));
        assertEquals("cloud1", screen.getSharedPreferences("com.alrarex.cloudstorage", 0).getString("account", null));

        Dialog edit = tap(email);
        edit.findViewById(R.id.btn_delete).performClick();
        SettingsTest.press(AppRun.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(stored(email));
        // Deleting the account also removes its stored token, leaving none.
        assertEquals(0, TransferDatabase.getInstance(screen).getAllTokens().size());
    }
}
