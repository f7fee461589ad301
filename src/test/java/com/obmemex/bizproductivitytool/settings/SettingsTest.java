/*
 * Robolectric tests of the settings list opened from home's menu, plus static helpers that
 * AccountsTest also uses. home launches the app on a given SIM, settings opens the list through
 * the menu item, row taps a list row and returns the screen it starts, and press and message drive
 * and read alert dialogs. Each test starts the servers, opens settings, taps rows at fixed
 * positions and checks the resulting screen, dialog, toast or web page. Those positions follow the
 * list's order of eight rows.
 */
package com.obmemex.bizproductivitytool.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TopActivity;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.AppConfig;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.HttpsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.CloudStorageServer;

/** Settings from home's menu: the list and its rows, the help pages, About, reset and the directory. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void servers() throws Exception {
        AppRun.startServers();
    }

    /** Home after the launch; with the supported SIM, its operator-cloud account is signed in as the default. */
    static TopActivity home(String imsi) throws Exception {
        // Only with the supported SIM does this wait for a current account id to be set; other
        // SIMs return home without waiting for any sign-in.
        AppRun.device(imsi);
        TopActivity home = (TopActivity) AppRun.home();
        if (imsi.equals(AppRun.SUPPORTED_IMSI)) {
            assertTrue(AppRun.waitFor(() -> CloudUtil.getCurrentAccountId(home) > 0, 20000));
        }
        // The condition never holds, so this always waits the full 300 ms.
        AppRun.waitFor(() -> false, 300);
        // Consumes every activity started so far, so later next calls on home see only the screens
        // the test itself opens.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first launch's terms
        }
        return home;
    }

    static SettingsFragmentActivity settings(TopActivity home) throws Exception {
        // clickMenuItem reports whether the item was handled, so a missing settings item fails
        // here instead of surfacing later as a null screen.
        assertTrue(shadowOf(home).clickMenuItem(R.id.btn_mainSettings));
        return (SettingsFragmentActivity) AppRun.next(home, 2000);
    }

    /** Taps a row of the settings list; the screen it opens, or null. */
    static Activity row(SettingsFragmentActivity settings, int position) throws Exception {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(position);
        // Gives the tap 300 ms to start an activity; a row that shows a dialog or toast, or does
        // nothing, yields null.
        return AppRun.next(settings, 300);
    }

    /** Taps a button of an alert dialog; its listener runs through the main looper. */
    static void press(Dialog d, int which) throws Exception {
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog d) {
        // String.valueOf turns a dialog with no message into the text null rather than throwing.
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    @Test
    public void listRowsAndDirectAccountManagement() throws Exception {
        TopActivity home = home(AppRun.SUPPORTED_IMSI);
        SettingsFragmentActivity settings = settings(home);
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // The list has eight rows. Only row 1, titled Allow data roaming, shows the roaming
        // checkbox, and row 0 hides it.
        assertEquals(8, list.getAdapter().getCount());
        View roaming = list.getChildAt(1);
        assertEquals("Allow data roaming", ((TextView) roaming.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals(View.VISIBLE, roaming.findViewById(R.id.show_roaming_state).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.show_roaming_state).getVisibility());

        // Tapping the roaming row opens no screen and does not mark About as shown.
        assertNull(row(settings, 1));
        assertFalse(settings.aboutShown);
        Activity accounts = row(settings, 0);
        assertTrue(((SettingListDetailActivity) accounts).getSupportFragmentManager().findFragmentById(R.id.item_detail_container)
                instanceof AccountManagerFragment);

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        Activity back = AppRun.next(settings, 300);
        assertTrue(back instanceof TopActivity);
        // Back finishes settings and starts home with a result bundle whose start value is 1.
        assertEquals(1, back.getIntent().getBundleExtra("result").getInt("start"));

        // openAccountManage opens settings, which finishes at once and forwards to the detail
        // screen with the account-management layout as item_id.
        home.openAccountManage("$");
        SettingsFragmentActivity direct = (SettingsFragmentActivity) AppRun.next(home, 300);
        assertTrue(direct.isFinishing());
        Intent detail = shadowOf(direct).getNextStartedActivity();
        assertEquals(R.layout.fragment_setting_account_manage, detail.getIntExtra("item_id", 0));
    }

    @Test
    public void resetDefaultAccountSyncsAndToasts() throws Exception {
        SettingsFragmentActivity settings = settings(home(AppRun.SUPPORTED_IMSI));
        // Row 2 asks for confirmation first. Confirming shows the progress dialog, which is hidden
        // again once the completion toast appears.
        assertNull(row(settings, 2));
        AlertDialog confirm = (AlertDialog) AppRun.dialog();
        assertEquals(settings.getString(R.string.init_default_account_msg), message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.progressDialog.isShowing());
        String done = settings.getString(R.string.init_default_account_complete);
        assertTrue(AppRun.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(settings.progressDialog.isShowing());
    }

    @Test
    public void withoutAccountResetAndDirectoryAskForOne() throws Exception {
        // On a SIM that leaves no current account, reset shows the no-account dialog instead of
        // the confirmation, and its neutral button dismisses it.
        SettingsFragmentActivity settings = settings(home("001010000000002"));
        assertNull(row(settings, 2));
        AlertDialog none = (AlertDialog) AppRun.dialog();
        assertEquals(settings.getString(R.string.no_account_login_msg), message(none));
        press(none, DialogInterface.BUTTON_NEUTRAL);
        assertNull(AppRun.dialog());

        // Without an account, the directory row toasts a request to add one and opens its detail
        // screen with no fragment in the container.
        Activity directory = row(settings, 7);
        assertEquals(settings.getString(R.string.add_account_msg), ShadowToast.getTextOfLatestToast());
        assertNull(((SettingListDetailActivity) directory).getSupportFragmentManager().findFragmentById(R.id.item_detail_container));
    }

    @Test
    public void helpPagesAboutAndNoNetwork() throws Exception {
        SettingsFragmentActivity settings = settings(home(AppRun.SUPPORTED_IMSI));
        int[] links = {R.string.userguide_link, R.string.faq_link, R.string.tnc_link};
        int[] titles = {R.string.settings_userguide, R.string.settings_faq, R.string.settings_tnc};
        // Rows 3 to 5 are the three help pages, in the same order as the links and titles arrays.
        // Each opens a web view loading its link and is titled after its page.
        for (int i = 0; i < 3; i++) {
            Activity page = row(settings, 3 + i);
            WebView web = (WebView) page.findViewById(R.id.webview);
            String url = settings.getString(links[i]);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertEquals(settings.getString(titles[i]), page.getTitle().toString());
            // The portal stand-in serves the page that the link names (on this run's portal port).
            String html = HttpsClient.fetchHttpsText(AppConfig.portalBaseUrl + Uri.parse(url).getPath(), settings, "moffice.cer");
            // The message argument prints the fetched page when its h1 does not carry the row's
            // title.
            assertTrue(html, html.contains("<h1>" + settings.getString(titles[i]) + "</h1>"));
        }

        assertNull(row(settings, 6));
        AlertDialog about = (AlertDialog) AppRun.dialog();
        assertTrue(message(about).contains("Version 1.0"));
        press(about, DialogInterface.BUTTON_NEUTRAL);
        assertNull(AppRun.dialog());
        // About opens again after being closed, so it is not limited to showing once.
        row(settings, 6);
        assertNotNull(AppRun.dialog());
        press(AppRun.dialog(), DialogInterface.BUTTON_NEUTRAL);

        // With no active network, the help row at position 5 opens no screen and shows the
        // no-connection dialog instead; aboutShown is still false at the end.
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(row(settings, 5));
        assertEquals(settings.getString(R.string.no_connection_network_dialog_msg), message(AppRun.dialog()));
        assertFalse(settings.aboutShown);
    }

    @Test
    public void directoryOpensFoldersAndGoesUp() throws Exception {
        // cloud1's server storage holds MobileOffice/SettingsTestDir/Inner, and the directory
        // screen shows that MobileOffice folder as /SPACE/CLOUD/MobileOffice.
        File dir = new File(CloudStorageServer.STORE, "cloud1/MobileOffice/SettingsTestDir/Inner");
        dir.mkdirs();
        SettingsFragmentActivity settings = settings(home(AppRun.SUPPORTED_IMSI));
        SettingListDetailActivity screen = (SettingListDetailActivity) row(settings, 7);
        CopyDirectoryFragment directory = (CopyDirectoryFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.item_detail_container);
        ListView list = directory.getListView();
        assertTrue(AppRun.waitFor(() -> shadowOf(list).findIndexOfItemContainingText("SettingsTestDir") >= 0, 20000));

        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("SettingsTestDir"));
        assertTrue(AppRun.waitFor(() -> shadowOf(list).findIndexOfItemContainingText("Inner") >= 0, 20000));
        // Opening a folder sets currentPath to it and puts an up entry at position 0, above the
        // folder's contents.
        assertEquals("/SPACE/CLOUD/MobileOffice/SettingsTestDir", directory.currentPath);
        assertTrue(((FileListEntry) list.getItemAtPosition(0)).isUpDir());

        // Tapping the up entry returns to the parent path.
        shadowOf(list).performItemClick(0);
        assertTrue(AppRun.waitFor(() -> shadowOf(list).findIndexOfItemContainingText("SettingsTestDir") >= 0, 20000));
        assertEquals("/SPACE/CLOUD/MobileOffice", directory.currentPath);
    }
}
