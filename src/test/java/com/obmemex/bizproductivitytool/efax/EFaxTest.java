/*
 * Runs the fax mailbox and its push notifications under Robolectric against the app's local eFax
 * and IMAP servers. Tests put faxes on the server with fax(), which uploads PDFs and posts a send
 * request as the app does. They then open EFaxMainActivity from home with mailbox() and read
 * folders through folder() and row(). Dialogs are answered with press() and result().
 * emptyMailbox() runs before each test, and pushes reach the app only when deliverPushes()
 * broadcasts them. The static helpers are package-visible and reused by EFaxSendTest.
 */
package com.obmemex.bizproductivitytool.efax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chilkatsoft.c;
import com.google.android.gcm.GCMRegistrar;
import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TopActivity;
import com.obmemex.bizproductivitytool.beans.EfaxEntry;
import com.obmemex.bizproductivitytool.efax.service.MobileOfficeService;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.util.AppConfig;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.HttpRequestClient;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import stubserver.StubServers;

/** The fax mailbox and its pushes, reached from home's eFax tile, on the eFax and IMAP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EFaxTest {

    /**
     * NUMBER is the account's own fax number: a fax sent to it lands in both the outbox and the
     * inbox, while one sent to "123" ends in the failed folder.
     */
    static final String USER = "efaxuser1", PASS = "efaxpass1", NUMBER = "21110001";

    @Before
    public void servers() throws Exception {
        AppRun.startServers();
        emptyMailbox();
    }

    /** Home, after the launcher and the subscriber check. */
    static Activity home(String imsi) throws Exception {
        // The subscriber is set before home starts, because home's launch checks it.
        AppRun.device(imsi);
        Activity home = AppRun.home();
        assertTrue(home instanceof TopActivity);
        // Consumes the activity started during launch, so the next one read from home is the one a
        // test's click starts.
        shadowOf(home).getNextStartedActivity();
        if (imsi.equals(AppRun.SUPPORTED_IMSI)) {
            // the subscriber's cloud account, which names the app's storage folders, is signed in
            assertTrue(AppRun.waitFor(() -> CloudUtil.getAccountName(home) != null, 20000));
        }
        return home;
    }

    /** Home's eFax tile, with the first listing done. */
    static EFaxMainActivity mailbox() throws Exception {
        Activity home = home(AppRun.SUPPORTED_IMSI);
        home.findViewById(R.id.btn_efax).performClick();
        EFaxMainActivity box = (EFaxMainActivity) AppRun.next(home, 2000);
        refreshed(box);
        return box;
    }

    static void refreshed(EFaxMainActivity box) throws Exception {
        // Waits until the mailbox's listing ends, so adapter counts reflect the current folder.
        assertTrue(AppRun.waitFor(() -> !box.refreshing, 20000));
    }

    static void folder(EFaxMainActivity box, int tab) throws Exception {
        // Switching tabs starts a new listing, which has to finish before rows are read.
        box.findViewById(tab).performClick();
        refreshed(box);
    }

    static EfaxEntry row(EFaxMainActivity box, int i) {
        return (EfaxEntry) box.faxAdapter.getItem(i);
    }

    static void press(int button) {
        ((AlertDialog) AppRun.dialog()).getButton(button).performClick();
        // Idling the main looper runs the button's handler and anything it posts before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the dialog with the message and closes it. */
    static void result(Activity a, int message) throws Exception {
        // Matching the message skips confirm or progress dialogs still showing, so only the
        // expected outcome is accepted and closed.
        assertTrue(AppRun.waitFor(() -> AppRun.dialog() instanceof AlertDialog
                && a.getString(message).equals(String.valueOf(shadowOf((AlertDialog) AppRun.dialog()).getMessage())), 20000));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Empties the user's fax folders on the mailbox server. */
    static void emptyMailbox() throws Exception {
        Store store = Session.getInstance(System.getProperties()).getStore("imap");
        store.connect("localhost", USER, PASS);
        for (String name : new String[] {"fax_in", "fax_out", "fax_failed", "Trash"}) {
            Folder folder = store.getFolder(name);
            // Opening throws if a folder is missing on the server, so all four must exist.
            folder.open(Folder.READ_WRITE);
            for (Message m : folder.getMessages()) {
                m.setFlag(Flags.Flag.DELETED, true);
            }
            // close(true) expunges the messages flagged deleted, leaving the folder empty.
            folder.close(true);
        }
        store.close();
    }

    /** Sends PDFs of the given page counts to 'to' through the eFax service, uploading and sending as the app does. */
    static void fax(String to, int... pages) throws Exception {
        // The eFax requests carry their parameters as key:value pairs ended by semicolons.
        String login = "userLoginId:" + USER + ";password:" + PASS + ";";
        StringBuilder names = new StringBuilder();
        // Each page count becomes one uploaded PDF, so fax(NUMBER, 1, 2) sends one fax of two
        // files, three pages in all.
        for (int n : pages) {
            File pdf = File.createTempFile("fax", ".pdf");
            try (PDDocument doc = new PDDocument()) {
                for (int i = 0; i < n; i++) {
                    doc.addPage(new PDPage());
                }
                doc.save(pdf);
            }
            // The uploaded names are joined with commas, the same list format that getEfaxFilename
            // returns.
            names.append(names.length() == 0 ? "" : ",")
                    .append(new HttpRequestClient(AppConfig.fileUploadUrl, login).uploadFile(pdf.getPath(), "p.pdf"));
        }
        // The job id is 0000 followed by the account number; the reply code must be 1103.
        assertEquals(1103, new HttpRequestClient(AppConfig.sendFaxUrl, login + "efax-num:" + NUMBER + ";fax-DNs:" + to
                + ";file-list:" + names + ";fax-job-id:0000" + NUMBER + ";", "").sendPost());
    }

    @Test
    public void mailboxListsFoldersWithNumberAndQuota() throws Exception {
        fax(NUMBER, 1);
        fax("123", 1);
        EFaxMainActivity box = mailbox();
        // The title shows the account number with the +852 prefix and the quota used.
        assertTrue(box.getTitle().toString(), box.getTitle().toString().matches(".*\\(\\+852-21110001, \\d+% used\\)"));
        // Only the fax sent to the account's own number arrives in the inbox.
        assertEquals(1, box.faxAdapter.getCount());
        View view = box.faxAdapter.getView(0, null, null);
        assertEquals(NUMBER, ((TextView) view.findViewById(R.id.fax_number)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fax_flag).getVisibility());
        assertTrue(((TextView) view.findViewById(R.id.fax_size)).getText().toString().matches("\\d+KB"));

        folder(box, R.id.efax_select_out);
        assertEquals(1, box.faxAdapter.getCount());
        assertEquals(NUMBER, row(box, 0).getEfaxSender());
        folder(box, R.id.efax_select_fail);
        assertEquals("123", row(box, 0).getEfaxSender());
        folder(box, R.id.efax_select_trash);
        assertEquals(0, box.faxAdapter.getCount());

        folder(box, R.id.efax_select_in);
        // A fax sent after the listing appears only once the refresh menu item runs another
        // listing.
        fax(NUMBER, 1);
        assertTrue(shadowOf(box).clickMenuItem(R.id.action_efax_refresh));
        refreshed(box);
        assertEquals(2, box.faxAdapter.getCount());
    }

    @Test
    public void openFaxMergesItsPagesToShareAndForward() throws Exception {
        c.unlockForTests();
        fax(NUMBER, 1, 2);
        EFaxMainActivity box = mailbox();
        ListView list = (ListView) box.findViewById(R.id.efax_list);
        list.performItemClick(null, 0, 0);
        // Answering the first tap's dialog with the neutral button starts no activity.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(null, AppRun.next(box, 3000));
        list.performItemClick(null, 0, 0);
        Activity detail = AppRun.next(box, 20000);
        assertTrue(detail instanceof EFaxReceivedDetailActivity);
        // The merged PDF is named after the fax date in temp; its 1 + 2 pages give 3.
        File merged = new File(StorageUtil.getEfaxRootPath() + "/temp/Inbox" + row(box, 0).getEfaxDate() + ".pdf");
        try (PDDocument doc = Loader.loadPDF(merged)) {
            assertEquals(3, doc.getNumberOfPages());
        }
        String first = row(box, 0).getEfaxFilename().split(",")[0];
        // A JPEG thumbnail of the first file is saved under the inbox folder with the PDF's name.
        assertTrue(new File(StorageUtil.getEfaxFolderPath("EFAX_SELECT_IN"), first.replace(".pdf", ".jpg")).isFile());
        View view = box.faxAdapter.getView(0, null, null);
        assertEquals(box.getString(R.string.efax_document_page) + 3, ((TextView) view.findViewById(R.id.fax_page)).getText().toString());

        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_share));
        // The share item starts a chooser that wraps ACTION_SEND in EXTRA_INTENT, with the merged
        // PDF as the stream.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(merged.getPath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_efax_sent));
        Intent forward = shadowOf(detail).getNextStartedActivity();
        assertEquals(EFaxSendActivity.class.getName(), forward.getComponent().getClassName());
        // Forwarding opens the send screen on the same three-page merged PDF.
        assertEquals(3, ((EFaxSendActivity) AppRun.start(forward)).pdfDocument.c());
    }

    @Test
    public void withoutTheImapLicenceOpeningAFaxEndsInTheTrialFailure() throws Exception {
        // Without the unlock call the other tests make, opening a fax shows the connect error and
        // writes no merged file.
        fax(NUMBER, 1);
        EFaxMainActivity box = mailbox();
        ((ListView) box.findViewById(R.id.efax_list)).performItemClick(null, 0, 0);
        result(box, R.string.efax_error_connect);
        assertEquals(null, AppRun.next(box, 1000));
        assertTrue(!new File(StorageUtil.getEfaxRootPath() + "/temp/Inbox" + row(box, 0).getEfaxDate() + ".pdf").exists());
    }

    @Test
    public void trashRestoreDeleteAndEmpty() throws Exception {
        c.unlockForTests();
        fax(NUMBER, 1);
        fax(NUMBER, 1);
        EFaxMainActivity box = mailbox();
        ListView list = (ListView) box.findViewById(R.id.efax_list);
        // On an inbox row, the long-click dialog's positive button moves the fax to trash.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        result(box, R.string.efax_operation_done);
        assertEquals(1, box.faxAdapter.getCount());

        folder(box, R.id.efax_select_trash);
        assertEquals(1, box.faxAdapter.getCount());
        View view = box.faxAdapter.getView(0, null, null);
        // A trashed row names the folder it came from.
        assertEquals("(" + box.getString(R.string.title_activity_efax_received) + ")",
                ((TextView) view.findViewById(R.id.fax_original)).getText().toString());
        // In trash, the positive button restores the fax, so the inbox holds two again.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        result(box, R.string.efax_operation_done);
        assertEquals(0, box.faxAdapter.getCount());
        folder(box, R.id.efax_select_in);
        assertEquals(2, box.faxAdapter.getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        result(box, R.string.efax_operation_done);
        folder(box, R.id.efax_select_trash);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // In trash, the neutral button deletes the fax for good, so it does not come back.
        press(DialogInterface.BUTTON_NEUTRAL);
        result(box, R.string.efax_operation_done);
        assertEquals(0, box.faxAdapter.getCount());

        folder(box, R.id.efax_select_in);
        // Delete-all in the inbox moves the remaining fax to trash, where delete-all then removes
        // it.
        assertTrue(shadowOf(box).clickMenuItem(R.id.action_efax_delete_all));
        press(DialogInterface.BUTTON_POSITIVE);
        result(box, R.string.efax_operation_done);
        assertEquals(0, box.faxAdapter.getCount());
        folder(box, R.id.efax_select_trash);
        assertEquals(1, box.faxAdapter.getCount());
        assertTrue(shadowOf(box).clickMenuItem(R.id.action_efax_delete_all));
        press(DialogInterface.BUTTON_POSITIVE);
        result(box, R.string.efax_operation_done);
        assertEquals(0, box.faxAdapter.getCount());
    }

    /** The pushes the eFax service sent for the user since the last call, delivered as GCM delivers them. */
    static void deliverPushes(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reading and clearing happen under the list's lock, as one step.
        synchronized (StubServers.efax.pushes) {
            for (String[] push : StubServers.efax.pushes) {
                // Each push is user, unused here, data1 and alert; only the named user's pushes
                // are broadcast, with the GCM receive action, to this package.
                if (push[0].equals(user)) {
                    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                            .putExtra("data1", push[2]).putExtra("alert", push[3]));
                }
            }
            // All pushes are cleared, including other users', so the next call delivers only newer
            // ones.
            StubServers.efax.pushes.clear();
        }
    }

    @Test
    public void serviceRegistersForPushByFaxType() throws Exception {
        home("001010000000004");
        Application app = RuntimeEnvironment.getApplication();
        // the eFax sign-in at start took efaxuser2's password, which holds a colon
        assertTrue(AppRun.waitFor(() -> "efaxuser2".equals(app.getSharedPreferences("com.obmemex.mobile.agentphone", 0)
                .getString("userid", null)), 20000));
        // Drains services started during launch, so only the service created below is checked.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        ServiceController<MobileOfficeService> service = Robolectric.buildService(MobileOfficeService.class).create();
        assertTrue(AppRun.waitWithServices(() -> StubServers.efax.pushTokens.containsKey("efaxuser2"), 20000));
        // The token registered with the eFax server is the app's GCM registration id.
        assertEquals(GCMRegistrar.getRegistrationId(app), StubServers.efax.pushTokens.get("efaxuser2"));
        service.destroy();

        // With faxType set to "C", creating the service again removes the user's push token from
        // the server.
        app.getSharedPreferences("com.obmemex.mobile.agentphone", 0).edit().putString("faxType", "C").commit();
        service = Robolectric.buildService(MobileOfficeService.class).create();
        assertTrue(AppRun.waitWithServices(() -> !StubServers.efax.pushTokens.containsKey("efaxuser2"), 20000));
        service.destroy();
    }

    /**
     * Finds the notification whose content intent carries the given fromNoti extra, or null if
     * none does.
     */
    static Notification notification(NotificationManager nm, String from) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (from.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("fromNoti"))) {
                return n;
            }
        }
        return null;
    }

    /** The mailbox intent that a tap on the notification leads to, through HandleMessagingNotification. */
    static Intent opened(Notification n) throws Exception {
        // The notification's handler activity finishes at once and starts the mailbox intent,
        // which is returned.
        Activity handler = AppRun.start(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(handler.isFinishing());
        return shadowOf(handler).getNextStartedActivity();
    }

    @Test
    public void pushesNotifyAndOpenTheMailboxFolder() throws Exception {
        Activity home = home(AppRun.SUPPORTED_IMSI);
        NotificationManager nm = home.getSystemService(NotificationManager.class);
        // Clears pushes queued by earlier sends, so only this test's fax is delivered.
        StubServers.efax.pushes.clear();
        fax(NUMBER, 1);
        deliverPushes(USER);
        // One fax to the account's own number raises both an incoming-fax and a sent-fax
        // notification.
        assertTrue(AppRun.waitWithServices(() -> notification(nm, "FAXIN") != null && notification(nm, "FAXOK") != null, 20000));
        PreferenceStore prefs = new PreferenceStore(home);
        assertEquals("TRUE", prefs.getHaveFaxNoti());
        EFaxMainActivity box = (EFaxMainActivity) AppRun.start(opened(notification(nm, "FAXIN")));
        refreshed(box);
        // The FAXIN notification opens the mailbox on the inbox folder.
        assertEquals("EFAX_SELECT_IN", box.faxType);
        assertEquals(1, box.faxAdapter.getCount());

        fax(NUMBER, 1);
        deliverPushes(USER);
        // With the mailbox open, a new push refreshes its list and sets the pending-notification
        // flag back to "FALSE".
        assertTrue(AppRun.waitWithServices(() -> box.faxAdapter.getCount() == 2 && prefs.getHaveFaxNoti().equals("FALSE"), 20000));

        fax("123", 1);
        deliverPushes(USER);
        assertTrue(AppRun.waitWithServices(() -> notification(nm, "FAXFAIL") != null, 20000));
        // A failure notification delivered to the open mailbox through onNewIntent switches it to
        // the failed folder.
        box.onNewIntent(opened(notification(nm, "FAXFAIL")));
        refreshed(box);
        assertEquals("EFAX_SELECT_FAIL", box.faxType);
        assertEquals("123", row(box, 0).getEfaxSender());
    }
}
