/*
 * Runs the eFax send screen under Robolectric against the app's local servers. Each test reaches
 * EFaxSendActivity in one of three ways: through the mailbox's PDF or scan button, through a
 * contact pick, or through a VIEW intent such as another app would send. It then types a recipient
 * and message and taps the send menu item. The static helpers pdf, sendScreen, tap, send and
 * pickContact build on EFaxTest's mailbox, folder and row helpers. The servers are started and the
 * fax folders emptied before each test, so outbox and quota checks see only what that test sent.
 */
package com.obmemex.bizproductivitytool.efax;

import static com.obmemex.bizproductivitytool.efax.EFaxTest.NUMBER;
import static com.obmemex.bizproductivitytool.efax.EFaxTest.folder;
import static com.obmemex.bizproductivitytool.efax.EFaxTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanPreviewRowItemListService;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import stubserver.CloudStorageServer;

/** A new fax: from a PDF or a scan, to a typed or picked number, and the checks before sending. */
@RunWith(RobolectricTestRunner.class)
public class EFaxSendTest {

    /**
     * Mailbox activity that sendScreen() or a test opened; later asserts pass it to folder and row
     * to read the outbox or inbox, and read its title.
     */
    EFaxMainActivity box;

    @Before
    public void servers() throws Exception {
        AppRun.startServers();
        // Emptying the fax folders first keeps counts such as faxAdapter.getCount() == 1 true
        // regardless of what earlier tests sent.
        EFaxTest.emptyMailbox();
    }

    /**
     * Writes a PDF of the given number of blank pages to f and returns f, so the call can sit
     * inside a File argument.
     */
    static File pdf(File f, int pages) throws Exception {
        // Saving to a file whose folder does not exist would throw, so the folders are created
        // first.
        f.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(f);
        }
        return f;
    }

    /**
     * Opens a fresh mailbox, keeps it in box for later outbox checks, and continues as the static
     * overload.
     */
    EFaxSendActivity sendScreen() throws Exception {
        box = EFaxTest.mailbox();
        return sendScreen(box);
    }

    /** The send screen for a two-page PDF of the library, reached through the mailbox's PDF button. */
    static EFaxSendActivity sendScreen(EFaxMainActivity box) throws Exception {
        // The file goes into the folder that buildTypePath(222) names, and savePdfFile registers
        // it with 0, where the cloud-only test passes 1.
        pdf(new File(StorageUtil.buildTypePath(222) + "doc.pdf"), 2);
        new PdfRowItemListService(box).savePdfFile("doc.pdf", 0);
        box.findViewById(R.id.efax_pdf_btn).performClick();
        Activity pdfs = AppRun.next(box, 2000);
        tap((ListView) pdfs.findViewById(R.id.mPDFList), "doc.pdf");
        return (EFaxSendActivity) AppRun.next(pdfs, 5000);
    }

    /**
     * Searches the list by row title and clicks the first match; every adapter item is cast to
     * PhotoRowItem2, so this suits only lists whose adapters hold that type.
     */
    static void tap(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PhotoRowItem2) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Failing with the missing title makes a wrong fixture obvious instead of passing on an
        // unclicked list.
        throw new AssertionError(title + " is not listed");
    }

    /** Fills in the recipient and message, taps send and returns the message of the dialog that ends it. */
    static String send(EFaxSendActivity send, String to, String message) throws Exception {
        ((EditText) send.findViewById(R.id.efax_to_et)).setText(to);
        ((EditText) send.findViewById(R.id.efax_message_et)).setText(message);
        // clickMenuItem returns false when no item handled the id, so asserting it catches a
        // missing menu entry at once.
        assertTrue(shadowOf(send).clickMenuItem(R.id.action_efax_sent));
        // ProgressDialog extends AlertDialog, so the upload's progress dialog is excluded;
        // otherwise it would match before the dialog carrying the result appears.
        assertTrue(AppRun.waitFor(() -> AppRun.dialog() instanceof AlertDialog && !(AppRun.dialog() instanceof ProgressDialog), 30000));
        // getMessage gives a CharSequence; String.valueOf turns it into a String for comparison
        // with resources.
        String shown = String.valueOf(shadowOf((AlertDialog) AppRun.dialog()).getMessage());
        // Dismissing lets a later send() in the same test wait for a new dialog;
        // sendChecksRecipientAndQuota calls send four times on one screen.
        AppRun.dialog().dismiss();
        return shown;
    }

    @Test
    public void newFaxFromPdfAfterTheGuide() throws Exception {
        box = EFaxTest.mailbox();
        assertEquals(View.VISIBLE, box.guideLayout.getVisibility());
        box.guideLayout.performClick();
        assertEquals(View.GONE, box.guideLayout.getVisibility());
        // Tapping the guide stores firstClick = false in EfaxGuideKey, so the guide stays hidden
        // on later visits.
        assertTrue(!box.getSharedPreferences("EfaxGuideKey", 0).getBoolean("firstClick", true));

        EFaxSendActivity send = sendScreen(box);
        assertEquals(2, send.pdfDocument.c());
        // The label shows page 1 of the two pages written by sendScreen.
        assertEquals("Document : doc.pdf(1/2)", ((TextView) send.findViewById(R.id.efax_sent_filename_tv)).getText().toString());
    }

    @Test
    public void newFaxFromCloudOnlyPdfDownloadsItFirst() throws Exception {
        box = EFaxTest.mailbox();
        // StorageUtil keeps the storage folder of the JVM's first test; the cloud library writes to Environment's
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StorageUtil.getExternalStoragePath()));
        // A nanoTime suffix keeps this file and its PDF row apart from any left by earlier tests
        // in the same JVM.
        String name = "cloud" + System.nanoTime() + ".pdf";
        // The PDF exists only in the cloud server's store for account cloud1, under
        // MobileOffice/<device id>/MyPDF, where the app downloads it from.
        pdf(new File(new File(CloudStorageServer.STORE, "cloud1"), "MobileOffice/" + DeviceInfo.getDeviceIdentifier(box)
                + "/MyPDF/" + name), 3);
        new PdfRowItemListService(box).savePdfFile(name, 1);
        box.findViewById(R.id.efax_pdf_btn).performClick();
        Activity pdfs = AppRun.next(box, 2000);
        tap((ListView) pdfs.findViewById(R.id.mPDFList), name);
        // The tap first shows the downloading progress dialog, before any send screen starts.
        assertEquals(pdfs.getString(R.string.progress_dialog_downloading), String.valueOf(shadowOf((ProgressDialog) AppRun.dialog()).getMessage()));
        // The send screen starts only after the download ends, so this waits while services run;
        // next then needs no extra wait.
        assertTrue(AppRun.waitWithServices(() -> shadowOf(pdfs).peekNextStartedActivity() != null, 20000));
        EFaxSendActivity send = (EFaxSendActivity) AppRun.next(pdfs, 0);
        assertEquals(3, send.pdfDocument.c());
    }

    @Test
    public void typedNumberIsNormalisedAndSentWithCoverPageCountingTheQuota() throws Exception {
        EFaxSendActivity send = sendScreen();
        // The fax goes to the user's own number, typed with country code, spaces, brackets and a
        // dash; the outbox row later shows it as plain 21110001.
        assertEquals(send.getString(R.string.efax_send_success), send(send, "+852 (2111)-0001", "Hello fax"));
        // One send counts once against both the daily and the monthly quota.
        assertEquals(1, EfaxQuota.getDailyQuota(send));
        assertEquals(1, EfaxQuota.getMonthlyQuota(send));
        folder(box, R.id.efax_select_out);
        assertEquals(NUMBER, row(box, 0).getEfaxSender());
        // Because a message was typed, the file list holds a cover page, efax_msg.pdf, then
        // doc.pdf, each name prefixed with two digit groups.
        assertTrue(row(box, 0).getEfaxFilename(), row(box, 0).getEfaxFilename().matches("\\d+_\\d+_efax_msg\\.pdf,\\d+_\\d+_doc\\.pdf"));
        folder(box, R.id.efax_select_in);
        // Sending to the user's own number also delivers the fax to the inbox.
        assertEquals(1, box.faxAdapter.getCount());
    }

    @Test
    public void newFaxFromScanSendsItsPages() throws Exception {
        box = EFaxTest.mailbox();
        // Scan pages live under buildTypePath(111) in a group folder with a raw subfolder; a
        // unique group name keeps the tap on this test's group.
        String root = StorageUtil.buildTypePath(111), group = "letter" + System.nanoTime();
        ArrayList<PhotoRowItem> pages = new ArrayList<>();
        for (String name : new String[] {"p1.jpg", "p2.jpg"}) {
            File f = new File(root + group + "/raw/" + name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each page is a blank 300x400 JPEG, enough for the scan list and the send screen
                // to load it.
                Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pages.add(new PhotoRowItem(0, 0, "", f.getPath(), f.getPath()));
        }
        new ScanPreviewRowItemListService(box).updateIntoDatabase(pages, root, group, 0, new Date(), 0);
        box.findViewById(R.id.efax_scan_btn).performClick();
        Activity scans = AppRun.next(box, 2000);
        tap((ListView) scans.findViewById(R.id.grouplist), group);
        EFaxSendActivity send = (EFaxSendActivity) AppRun.next(scans, 20000);
        assertEquals(2, send.imagePaths.size());
        // An empty message sends no cover page, so the outbox file list holds exactly the two
        // scanned pages.
        assertEquals(send.getString(R.string.efax_send_success), send(send, NUMBER, ""));
        folder(box, R.id.efax_select_out);
        assertEquals(2, row(box, 0).getEfaxFilename().split(",").length);
    }

    /** Contacts as the phone's contacts provider holds them: one row per number. */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table phones(contact_id integer, display_name text, has_phone_number integer, data1 text, data2 integer)");
            db.execSQL("insert into phones values(1, 'Alice', 1, '2111 0001', 2), (2, 'Bob', 1, '9123 4567', 2), (2, 'Bob', 1, '2111-0002', 4)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("phones", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** Taps the contact button, lets 'pick' choose in the contact list, and hands the result back to the send screen. */
    static void pickContact(EFaxSendActivity send, java.util.function.Consumer<ContactActivity> pick) throws Exception {
        // The contact screen's result is fed back by hand through receiveResult, with a request
        // intent naming ContactActivity so the shadow can match it to the send screen's request.
        send.findViewById(R.id.efax_contact_btn).performClick();
        ContactActivity contacts = (ContactActivity) AppRun.next(send, 2000);
        pick.accept(contacts);
        // The pick must finish the contact screen; only then are its result code and intent final.
        assertTrue(contacts.isFinishing());
        shadowOf(send).receiveResult(new Intent(send, ContactActivity.class), shadowOf(contacts).getResultCode(),
                shadowOf(contacts).getResultIntent());
    }

    @Test
    public void recipientPickedFromContacts() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
        // Contacts table above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        EFaxSendActivity send = sendScreen();
        EditText to = (EditText) send.findViewById(R.id.efax_to_et);
        pickContact(send, contacts -> {
            ListView list = contacts.getListView();
            // Three phone rows appear as two list entries, and typing "Ali" filters them down to
            // Alice.
            assertEquals(2, list.getAdapter().getCount());
            contacts.searchEditText.setText("Ali");
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
        });
        // Alice has a single number, so the tap fills it in directly, spacing kept.
        assertEquals("2111 0001", to.getText().toString());

        pickContact(send, contacts -> {
            // Bob, the second entry, has two numbers, so the tap opens a dialog listing them;
            // picking index 1 gives his second number, 2111-0002.
            contacts.getListView().performItemClick(null, 1, 0);
            ListView numbers = (ListView) shadowOf(contacts.dialog).getView();
            assertEquals(2, numbers.getAdapter().getCount());
            numbers.performItemClick(null, 1, 0);
        });
        assertEquals("2111-0002", to.getText().toString());
    }

    @Test
    public void sendChecksRecipientAndQuota() throws Exception {
        EFaxSendActivity send = sendScreen();
        // Each check ends in an alert before anything is uploaded, so one screen can be sent to
        // repeatedly.
        assertEquals(send.getString(R.string.efax_alert_faxnumber_msg), send(send, "", ""));
        // A number with an extra trailing digit is refused with its own message.
        assertEquals(send.getString(R.string.efax_alert_disable_faxnumber_msg), send(send, "2111 0001 9", ""));
        String today = DateUtil.formatDate(new Date());
        EfaxQuota.saveDailyQuota(send, 5, today);
        // With the daily count stored as 5 for today, sending is refused and the message names 5.
        assertEquals(send.getString(R.string.efax_alert_daily_quota_msg, "5"), send(send, NUMBER, ""));
        // The daily count is reset so that only the monthly count, 50, is at its limit.
        EfaxQuota.saveDailyQuota(send, 0, today);
        EfaxQuota.saveMonthlyQuota(send, 50, today);
        assertEquals(send.getString(R.string.efax_alert_monthly_quota_msg, "50"), send(send, NUMBER, ""));
    }

    @Test
    public void fullMailboxStopsSending() throws Exception {
        Session session = Session.getInstance(System.getProperties());
        Store store = session.getStore("imap");
        store.connect("localhost", EFaxTest.USER, EFaxTest.PASS);
        MimeMessage big = new MimeMessage(session);
        // 99000 lines of 100 x's plus CRLF is 10,098,000 characters, enough that the account
        // reports 100% used.
        big.setText(new String(new char[99000]).replace("\0", "x".repeat(100) + "\r\n"));
        store.getFolder("Trash").appendMessages(new Message[] {big});
        store.close();

        EFaxSendActivity send = sendScreen();
        assertTrue(box.getTitle().toString(), box.getTitle().toString().contains("100% used"));
        assertEquals(send.getString(R.string.efax_send_full), send(send, NUMBER, ""));
        // A full account refuses sending both without and with a cover page.
        assertEquals(send.getString(R.string.efax_send_full), send(send, NUMBER, "with a cover page"));
    }

    @Test
    public void failedUploadShowsFailure() throws Exception {
        box = EFaxTest.mailbox();
        // A wrong stored password makes the upload's login fail.
        box.getSharedPreferences("com.obmemex.mobile.agentphone", 0).edit().putString("PWD", "wrong").commit();
        EFaxSendActivity send = sendScreen(box);
        assertEquals(send.getString(R.string.efax_send_fail), send(send, NUMBER, ""));
        // A failed send leaves the daily quota untouched.
        assertEquals(0, EfaxQuota.getDailyQuota(send));
    }

    /** A PDF that another app opens, resolved to the app's screen through the manifest. */
    static Intent view(Uri pdf) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(pdf, "application/pdf");
        // Resolving through the manifest's intent filters finds the activity that handles PDFs;
        // setClassName then makes the intent explicit for AppRun.start.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        return view.setClassName(app, target.activityInfo.name);
    }

    @Test
    public void pdfFromAnotherAppIsStoredAndOpenedForFaxing() throws Exception {
        EFaxTest.home(AppRun.SUPPORTED_IMSI);
        String name = "report" + System.nanoTime() + ".pdf";
        File shared = pdf(new File(System.getProperty("java.io.tmpdir"), "bpt-shared/" + name), 3);
        // No provider serves this authority; registerInputStream makes the resolver return the
        // temp file's bytes for the URI instead.
        Uri uri = Uri.parse("content://com.example.files/document/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(shared));
        EFaxSendActivity send = (EFaxSendActivity) AppRun.start(view(uri));
        // The shared PDF is copied into the PDF folder and registered in the PDF table under its
        // own name before it is shown.
        assertEquals(3, send.pdfDocument.c());
        assertNotNull(new PdfRowItemListService(send).findPdfFileInfoByName(name));
        assertTrue(new File(StorageUtil.buildTypePath(222) + name).exists());
    }

    @Test
    public void noFaxNumberRefusesMailboxAndSending() throws Exception {
        // A subscriber other than AppRun.SUPPORTED_IMSI has no fax number.
        Activity home = EFaxTest.home("001010000000002");
        home.findViewById(R.id.btn_efax).performClick();
        assertEquals(home.getString(R.string.refuse_turn_efax), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        File shared = pdf(new File(System.getProperty("java.io.tmpdir"), "bpt-shared/report.pdf"), 1);
        // A file: URI works too; the send screen opens but at once shows the disabled-fax alert.
        EFaxSendActivity send = (EFaxSendActivity) AppRun.start(view(Uri.fromFile(shared)));
        AlertDialog shown = (AlertDialog) AppRun.dialog();
        assertEquals(send.getString(R.string.efax_alert_disable_fax_msg), String.valueOf(shadowOf(shown).getMessage()));
        // Confirming the alert finishes the send screen.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(send::isFinishing, 2000));
    }
}
