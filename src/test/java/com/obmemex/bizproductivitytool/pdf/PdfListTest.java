/*
 * Drives the PDF list screen under Robolectric, one test per feature. Each test reaches home
 * through the launcher, seeds PDFs on disk, in the row database or in the cloud folder that
 * CloudStorageServer keeps, then opens the list from the PDF tile and works its rows, menus and
 * dialogs. Helpers build real PDFs with PDFBox and JPEG thumbnails with Bitmap, find rows by
 * title, and walk view trees for a list or a text. Background work is awaited instead of run
 * inline: settle queues a marker behind the serial AsyncTask executor, and the AppRun helpers poll
 * a condition while the started services run.
 */
package com.obmemex.bizproductivitytool.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.efax.EFaxSendActivity;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.scanner.ScanFlowTest;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CloudStorageServer;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/** The "My PDF" list reached from home's PDF tile: rows, search, delete, share, eFax, cloud, import. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfListTest {

    /** Home, reached from the launcher, with the terms accepted. */
    public static Activity home(String... cloudPdfs) throws Exception {
        // Servers start first. Then the MyPDF folder of every device folder under
        // cloud1/MobileOffice is removed, so the only cloud PDFs a test sees are the names passed
        // in.
        AppRun.startServers();
        File[] devices = new File(CloudStorageServer.STORE, "cloud1/MobileOffice").listFiles();
        // listFiles returns null while cloud1/MobileOffice does not exist yet, so an empty array
        // is used and the loop is skipped.
        for (File d : devices == null ? new File[0] : devices) {
            StorageUtil.deleteRecursively(new File(d, "MyPDF"));
        }
        AppRun.device(AppRun.SUPPORTED_IMSI);
        // The cloud copies are written after AppRun.device and before home starts, so they are
        // already there when the app's sign-in and its sync run.
        for (String name : cloudPdfs) {
            // Each cloud PDF gets a single page whose text is its own file name.
            makePdf(cloudFile(RuntimeEnvironment.getApplication(), name), null, name);
        }
        Activity home = AppRun.home();
        // On this first start, home opens the terms screen; accepting the terms opens the user
        // guide.
        Activity tnc = AppRun.next(home, 2000);
        tnc.findViewById(R.id.accept_button).performClick();
        Activity guide = AppRun.next(tnc, 2000);
        guide.findViewById(R.id.cancelUserGuide).performClick(); // the first-use guide closed: back home
        // Takes the start request that closing the guide made off the guide's queue, so it is not
        // left pending.
        shadowOf(guide).getNextStartedActivity();
        settle();
        return home;
    }

    /** Waits until the background tasks started so far (the sign-in and its sync) have ended. */
    public static void settle() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs one task at a time in submission order. This marker therefore
        // runs only after every task queued on it before it has ended, and waiting up to 30 s for
        // the flag waits for those tasks.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        assertTrue(AppRun.waitFor(done::get, 30000));
    }

    /** Home's PDF tile. */
    static PDFMainActivity list(Activity home) throws Exception {
        home.findViewById(R.id.btn_pdf).performClick();
        // The tile starts PDFMainActivity, and AppRun.next gives it up to 5 s to appear.
        return (PDFMainActivity) AppRun.next(home, 5000);
    }

    /** A PDF made with PDFBox: one page per text, encrypted when a password is given. */
    static File makePdf(File f, String password, String... pages) throws Exception {
        // The targets sit in folders that may not exist yet, so the parent folders are created
        // first.
        f.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    // Helvetica at 24 pt. The baseline starts 72 points (one inch) from the left
                    // and 700 points up from the bottom of PDFBox's default Letter page.
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    cs.newLineAtOffset(72, 700);
                    cs.showText(text);
                    cs.endText();
                }
            }
            if (password != null) {
                // The same password is used for owner and user, with default permissions, so the
                // saved file can be opened only with it; the protection takes effect when save
                // writes the file.
                doc.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
            }
            doc.save(f);
        }
        return f;
    }

    static long stored(Context c, String name, String... pages) throws Exception {
        // Status 0 is the state the tests treat as kept on the device only.
        return stored(c, name, 0, pages);
    }

    /** A PDF kept in the list: the file, its thumbnail and its row of that status; returns the row id. */
    static long stored(Context c, String name, int status, String... pages) throws Exception {
        // The PDF and its thumbnail share one folder and one base name; for example "memo.pdf"
        // gets "memo.jpg" beside it.
        makePdf(new File(StorageUtil.buildTypePath(222) + name), null, pages);
        // A blank 20x20 bitmap is enough, since the tests only check that a thumbnail loads.
        Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(StorageUtil.buildTypePath(222) + name.replace(".pdf", ".jpg"))) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The row is written last, once both files exist, and its id from savePdfFile is returned.
        return new PdfRowItemListService(c).savePdfFile(name, status);
    }

    /** The list position of the row of that name. */
    static int row(PDFMainActivity list, String name) {
        // Scans the adapter as it stands, so after a search filter only the rows still shown can
        // be found. With duplicate titles the first one wins, and a missing title fails the test.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (((PhotoRowItem2) list.adapter.getItem(i)).getTitle().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The copy of a PDF in the stand-in cloud store of the signed-in user. */
    static File cloudFile(Context c, String name) {
        // The path is cloud1/MobileOffice/<device identifier>/MyPDF/<name>, so the copy belongs to
        // the device the app reports at that moment.
        return new File(CloudStorageServer.STORE, "cloud1/MobileOffice/" + DeviceInfo.getDeviceIdentifier(c) + "/MyPDF/" + name);
    }

    /** Long-presses row n and chooses option k of its menu (0 Delete, 1 Share, 2 eFax). */
    static void rowMenu(PDFMainActivity list, int n, int k) {
        ListView lv = (ListView) list.findViewById(R.id.mPDFList);
        // Calls the long-click listener directly with no row view, passing n as both position and
        // id; this opens the row's option dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, n, n);
        // The options are the first ListView found in the dialog's view tree.
        ListView options = find(list.itemMenuDialog.getWindow().getDecorView(), ListView.class);
        options.performItemClick(null, k, k);
    }

    /** The screen 'from' starts next, while the services the app starts run as on a device. */
    static Activity nextWithServices(Activity from, long millis) throws Exception {
        // Polls with the services running until 'from' has a start pending; the following 100 ms
        // next() then only has to take that start.
        AppRun.waitWithServices(() -> shadowOf(from).peekNextStartedActivity() != null, millis);
        return AppRun.next(from, 100);
    }

    /**
     * Depth-first search that tries the view itself before its children; it returns the first
     * match, or null when nothing in the tree is of that type.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    public static void press(int button) {
        ((AlertDialog) AppRun.dialog()).getButton(button).performClick();
        // Button listeners post their work to the main looper, and idling it lets that work finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fresh list shows no rows, the empty text and the guide banner. Tapping the banner hides
     * it, and it stays hidden when the list is opened again from home.
     */
    @Test
    public void firstVisitShowsBannerAndEmptyView() throws Exception {
        Activity home = home();
        PDFMainActivity list = list(home);
        assertEquals(0, list.adapter.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_pdf_document_textView).getVisibility());
        View banner = list.findViewById(R.id.pdf_guide);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // A second visit builds a new list screen, so the banner staying gone shows that its
        // dismissal is kept beyond the first screen.
        assertEquals(View.GONE, list(home).findViewById(R.id.pdf_guide).getVisibility());
    }

    /**
     * After the list screen is paused, stopped and destroyed, an upload-status broadcast must not
     * reach it; any receiver left registered would show a toast.
     */
    @Test
    public void listTurnedLeavesNoReceiverBehind() throws Exception {
        PDFMainActivity list = list(home());
        ScanFlowTest.turned(list);
        int toasts = ShadowToast.shownToastCount();
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent("PDF_UPLOAD_STATUS_UPDATED")
                .putExtra(AppConstants.CLOUD_FILE_ID_RESPONSE_KEY, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged toast count means nothing reacted to the broadcast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Two stored PDFs show as rows with thumbnails, and the search view filters them by file name.
     */
    @Test
    public void rowsShowThumbnailsAndSearchFiltersByName() throws Exception {
        Activity home = home();
        stored(home, "report_1.pdf", "Quarterly report");
        stored(home, "memo.pdf", "Memo");
        PDFMainActivity list = list(home);
        assertEquals(2, list.adapter.getCount());
        assertNotNull(((PhotoRowItem2) list.adapter.getItem(0)).getThumbnail());
        assertEquals(View.GONE, list.findViewById(R.id.no_pdf_document_textView).getVisibility());
        // Choosing the search menu item shows the search view item and gives access to its
        // SearchView.
        list.onMenuItemSelected(0, list.searchItem);
        assertTrue(list.searchViewItem.isVisible());
        SearchView search = (SearchView) list.searchViewItem.getActionView();
        // "t_" occurs in "report_1.pdf" and not in "memo.pdf", so exactly one row is left.
        search.setQuery("t_", false);
        assertEquals(1, list.adapter.getCount());
        assertEquals("report_1.pdf", ((PhotoRowItem2) list.adapter.getItem(0)).getTitle());
        // An empty query brings back both rows.
        search.setQuery("", false);
        assertEquals(2, list.adapter.getCount());
    }

    /**
     * A PDF kept before sign-in lives in buildDefaultPath under account "0", a normal one lives in
     * buildTypePath, and a third has a row whose file has been deleted.
     */
    @Test
    public void rowsOpenFromTheirOwnersFolderOrSayTheFileIsMissing() throws Exception {
        Activity home = home();
        makePdf(new File(StorageUtil.buildDefaultPath(222) + "guest.pdf"), null, "Kept before signing in");
        new PdfRowItemListService(home).savePdfFileForAccount("guest.pdf", "0", 0);
        stored(home, "memo.pdf", "Memo");
        stored(home, "gone.pdf", "Gone");
        // gone.pdf keeps its database row while its file is gone, so it is listed but cannot be
        // opened.
        new File(StorageUtil.buildTypePath(222) + "gone.pdf").delete();
        PDFMainActivity list = list(home);
        for (String name : new String[] { "guest.pdf", "memo.pdf", "gone.pdf" }) {
            Activity ed = PdfEditorTest.tapRow(list, row(list, name));
            // The name is the assertion message. The editor must open for every row except
            // gone.pdf, which yields null.
            assertEquals(name, name.equals("gone.pdf"), ed == null);
        }
        // The latest toast comes from the last tap, on gone.pdf, and reports the missing file.
        assertEquals(list.getString(R.string.no_document_existed_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Deleting a row asks for confirmation. Confirming removes the PDF, its JPEG thumbnail, its
     * database row and, in the background, its cloud copy.
     */
    @Test
    public void deleteRemovesFileThumbnailRowAndCloudCopy() throws Exception {
        Activity home = home();
        stored(home, "keep.pdf", "Keep");
        // old.pdf is stored with status 2 and gets a cloud copy, so the delete also has a remote
        // file to remove.
        stored(home, "old.pdf", 2, "Old");
        File cloud = makePdf(cloudFile(home, "old.pdf"), null, "Old");
        PDFMainActivity list = list(home);
        // Option 0 of row 1 is Delete. The checks below show that row 1 is expected to be old.pdf.
        rowMenu(list, 1, 0);
        // The negative button cancels, and both rows stay.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.adapter.getCount());
        rowMenu(list, 1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.adapter.getCount());
        assertFalse(new File(StorageUtil.buildTypePath(222) + "old.pdf").exists());
        assertFalse(new File(StorageUtil.buildTypePath(222) + "old.jpg").exists());
        assertNull(new PdfRowItemListService(list).findPdfFileInfoByName("old.pdf"));
        // The cloud copy is removed asynchronously, so its absence is polled for up to 10 s.
        assertTrue(AppRun.waitFor(() -> !cloud.exists(), 10000));
    }

    /**
     * For both rows, Share sends an ACTION_SEND wrapped in a chooser and eFax opens the fax screen
     * with a temp copy of the file.
     */
    @Test
    public void shareAndEfaxSendTheFile() throws Exception {
        Activity home = home();
        stored(home, "memo.pdf", "Memo");
        makePdf(new File(StorageUtil.buildDefaultPath(222) + "guest.pdf"), null, "Kept before signing in");
        new PdfRowItemListService(home).savePdfFileForAccount("guest.pdf", "0", 0);
        PDFMainActivity list = list(home);
        for (int row = 0; row < 2; row++) {
            String name = ((PhotoRowItem2) list.adapter.getItem(row)).getTitle();
            // The guest row's file is read from buildDefaultPath and the signed-in row's file from
            // buildTypePath, so the shared path must match the folder the row came from.
            String dir = name.equals("guest.pdf") ? StorageUtil.buildDefaultPath(222) : StorageUtil.buildTypePath(222);
            rowMenu(list, row, 1);
            // The started intent is the chooser; the actual send intent is carried in its
            // EXTRA_INTENT.
            Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(dir + name, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            rowMenu(list, row, 2);
            Intent efax = shadowOf(list).getNextStartedActivity();
            assertEquals(EFaxSendActivity.class.getName(), efax.getComponent().getClassName());
            assertEquals(name, efax.getStringExtra("fileName"));
            // Before the fax screen starts, eFax copies the PDF into the temp folder under the
            // eFax root.
            assertTrue(new File(StorageUtil.getEfaxRootPath() + "/temp/" + name).exists());
        }
    }

    /**
     * Two PDFs exist only in the cloud. Opening one shows a download dialog and then the editor;
     * sharing the other asks first and downloads it into the local folder.
     */
    @Test
    public void cloudOnlyPdfIsDownloadedBeforeOpeningOrSharing() throws Exception {
        Activity home = home("cloud.pdf", "deck.pdf");
        PDFMainActivity list = list(home);
        int open = row(list, "cloud.pdf");
        // State 1 marks a row whose file is only in the cloud.
        assertEquals(1, ((PhotoRowItem2) list.adapter.getItem(open)).getState());
        // The tap starts no screen at once; it starts the download first.
        assertNull(PdfEditorTest.tapRow(list, open));
        assertTrue(list.downloadDialog.isShowing());
        // The editor starts only after the download service has fetched the file, so services run
        // while waiting.
        PDFEditingActivity ed = (PDFEditingActivity) nextWithServices(list, 10000);
        assertEquals("cloud.pdf", ed.fileName);
        assertEquals(1, ed.pdfReader.getPageNumber());
        // With two rows at positions 0 and 1, 1 - open is the other row (open 0 gives 1), that is
        // deck.pdf; option 1 is Share.
        rowMenu(list, 1 - open, 1);
        // The positive button accepts the download that sharing a cloud-only file needs.
        press(DialogInterface.BUTTON_POSITIVE);
        AppRun.waitWithServices(() -> shadowOf(list).peekNextStartedActivity() != null, 10000);
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream points at the copy now downloaded into buildTypePath.
        assertEquals(StorageUtil.buildTypePath(222) + "deck.pdf", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new File(StorageUtil.buildTypePath(222) + "deck.pdf").exists());
    }

    static int state(PDFMainActivity list, String name) {
        return ((PhotoRowItem2) list.adapter.getItem(row(list, name))).getState();
    }

    /**
     * Builds a fresh row view with no view to reuse, so its buttons are bound to that row.
     */
    static View rowView(PDFMainActivity list, String name) {
        return list.adapter.getView(row(list, name), null, (ListView) list.findViewById(R.id.mPDFList));
    }

    /**
     * With the download and upload requests held back by AppRun.slowNetwork, both transfers are
     * cancelled from the list, and afterwards each row keeps its former state.
     */
    @Test
    public void downloadAndUploadInProgressCancelFromTheList() throws Exception {
        Activity home = home("cloud.pdf");
        stored(home, "local.pdf", "Local");
        PDFMainActivity list = list(home);
        AtomicInteger held = new AtomicInteger();
        // held counts the requests to /filedownload or act=uploaditem that are held. The latch is
        // counted down in finally, so held requests are let go even when an assertion fails.
        CountDownLatch gate = AppRun.slowNetwork(held, "/filedownload", "act=uploaditem");
        try {
            assertNull(PdfEditorTest.tapRow(list, row(list, "cloud.pdf")));
            assertTrue(AppRun.waitWithServices(() -> held.get() == 1, 10000)); // the download service is fetching it
            // The download dialog's positive button asks for the cancel; its message then switches
            // to the cancelling text until the service stops.
            list.downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(list.getString(R.string.progress_cancel_dialog_downloading), shadowOf(list.downloadDialog).getMessage().toString());
            assertTrue(AppRun.waitWithServices(() -> !list.downloadDialog.isShowing(), 20000));

            // The cloud button of the device-only row starts its upload, which becomes the second
            // held request.
            rowView(list, "local.pdf").findViewById(R.id.btn_cloud).performClick();
            assertTrue(AppRun.waitWithServices(() -> held.get() == 2, 10000)); // the upload service is sending it
            // State 3 is the row's state while its upload runs.
            assertEquals(3, state(list, "local.pdf"));
            // The row's cancel button asks for confirmation, and the positive button confirms it.
            rowView(list, "local.pdf").findViewById(R.id.cancel_button).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(AppRun.waitWithServices(() -> !list.progressDialog.isShowing(), 20000));
        } finally {
            gate.countDown();
        }
        // Waits for the cloud service's transfer threads to end, then reloads the rows from the
        // database.
        ScanFlowTest.transfersEnded();
        list.loadDocuments(null);
        // The cancelled download leaves the row cloud-only and starts no editor.
        assertEquals(1, state(list, "cloud.pdf")); // still in the cloud only
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertEquals(0, state(list, "local.pdf")); // kept on the device only
        // The cancelled upload leaves no copy in the cloud.
        assertFalse(cloudFile(home, "local.pdf").exists());
    }

    /** Taps the row of a list screen that shows that text; returns the screen it starts. */
    static Activity pick(Activity a, ListView lv, String text) throws Exception {
        // Row views are built fresh from the adapter and checked for a TextView showing the text
        // anywhere in their tree. next() may return null when the tap starts no screen, for
        // example when it opens a dialog.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (shows(row, text)) {
                lv.performItemClick(row, i, i);
                return AppRun.next(a, 5000);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    static boolean shows(View v, String text) {
        // Pre-order search that stops at the first TextView whose text equals the given one
        // exactly.
        boolean found = v instanceof TextView && text.equals(((TextView) v).getText().toString());
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /**
     * A PDF picked through device storage opens in the editor without a list id. Picking a name
     * the list already has asks before overwriting, and the stored file then holds the imported
     * content.
     */
    @Test
    public void importedFromDeviceStorageOpensInTheEditor() throws Exception {
        Activity home = home();
        String downloads = StorageUtil.getExternalStoragePath() + "/Download/";
        makePdf(new File(downloads + "ext.pdf"), null, "External");
        makePdf(new File(downloads + "memo.pdf"), null, "New memo");
        // memo.pdf is already in the list with different text, so the second import hits the
        // overwrite prompt.
        stored(home, "memo.pdf", "Old memo");
        PDFMainActivity list = list(home);
        list.findViewById(R.id.btn_browse).performClick();
        Activity sources = AppRun.next(list, 2000);
        Activity roots = pick(sources, (ListView) sources.findViewById(R.id.choose_sdcard_or_devStorage_listview), sources.getString(R.string.Browse_local));
        Activity browser = pick(roots, (ListView) roots.findViewById(R.id.choose_sdcard_or_devStorage_listview), roots.getString(R.string.Browse_local_dev));
        // Opening a folder reloads the same browser screen and starts no new one.
        pick(browser, ((ListActivity) browser).getListView(), "Download");
        PDFEditingActivity ed = (PDFEditingActivity) pick(browser, ((ListActivity) browser).getListView(), "ext.pdf");
        assertEquals("ext.pdf", ed.fileName);
        // fileId 0 means the imported PDF has no list row yet.
        assertEquals(0, ed.fileId);
        assertEquals(1, ed.pdfReader.getPageNumber());
        // The browser of the first import has moved on to the editor, so the device root is picked
        // again from the roots screen for a new browser.
        browser = pick(roots, (ListView) roots.findViewById(R.id.choose_sdcard_or_devStorage_listview), roots.getString(R.string.Browse_local_dev));
        pick(browser, ((ListActivity) browser).getListView(), "Download");
        // A name already in the list opens the overwrite dialog instead of a screen, so pick
        // returns null.
        assertNull(pick(browser, ((ListActivity) browser).getListView(), "memo.pdf"));
        press(DialogInterface.BUTTON_POSITIVE); // overwrite the listed one
        ed = (PDFEditingActivity) AppRun.next(browser, 5000);
        assertTrue(ed.fileId > 0);
        // The text extracted from the stored memo.pdf is now the page of the imported file.
        assertEquals("New memo", new PDFTextStripper().getText(Loader.loadPDF(new File(StorageUtil.buildTypePath(222) + "memo.pdf"))).trim());
    }

    /**
     * A PDF in a shared cloud folder is browsed to, downloaded and opened in the editor.
     */
    @Test
    public void importedFromTheCloudOpensInTheEditor() throws Exception {
        Activity home = home();
        makePdf(new File(CloudStorageServer.STORE, "cloud1/Shared/deck.pdf"), null, "Deck");
        PDFMainActivity list = list(home);
        list.findViewById(R.id.btn_browse).performClick();
        Activity sources = AppRun.next(list, 2000);
        ListView lv = (ListView) sources.findViewById(R.id.choose_sdcard_or_devStorage_listview);
        // Position 1 of the sources list is the cloud account.
        lv.performItemClick(null, 1, 1);
        Activity browser = nextWithServices(sources, 10000);
        // The cloud listing arrives asynchronously and is waited for until it holds more than one
        // entry.
        AppRun.waitFor(() -> ((ListActivity) browser).getListAdapter() != null && ((ListActivity) browser).getListAdapter().getCount() > 1, 10000);
        pick(browser, ((ListActivity) browser).getListView(), "Shared");
        AppRun.waitFor(() -> ((ListActivity) browser).getListAdapter().getCount() > 1, 10000);
        // Tapping a cloud file starts its download and no screen yet; the editor follows once the
        // services have run.
        assertNull(pick(browser, ((ListActivity) browser).getListView(), "deck.pdf"));
        PDFEditingActivity ed = (PDFEditingActivity) nextWithServices(browser, 10000);
        assertEquals("deck.pdf", ed.fileName);
        assertEquals(1, ed.pdfReader.getPageNumber());
    }

    /** The editor, opened on a PDF that another app sends (ACTION_VIEW), as the user picks it among the viewers. */
    static PDFEditingActivity viewed(Activity home, String name) throws Exception {
        File sent = makePdf(new File(StorageUtil.getExternalStoragePath() + "/Download/" + name), null, "Sent");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sent), "application/pdf");
        ResolveInfo editor = null;
        // Every activity that can view the PDF is queried, and the app's own editor is kept among
        // them.
        for (ResolveInfo r : home.getPackageManager().queryIntentActivities(view, 0)) {
            editor = r.activityInfo.name.equals(PDFEditingActivity.class.getName()) ? r : editor;
        }
        // Naming the class explicitly starts the editor directly, as if the user had chosen it
        // among the viewers.
        return (PDFEditingActivity) AppRun.start(view.setClassName(home, editor.activityInfo.name));
    }

    /**
     * A PDF sent by another app opens without a list id; saving it stores the file and thumbnail,
     * uploads it, and lists it first.
     */
    @Test
    public void pdfFromAnotherAppOpensAndIsSavedIntoTheList() throws Exception {
        Activity home = home();
        PDFEditingActivity ed = viewed(home, "sent.pdf");
        assertEquals(0, ed.fileId);
        assertEquals(1, ed.pdfReader.getPageNumber());
        PdfEditorTest.choose(ed, R.id.action_save);
        // The save also uploads, so the cloud copy is polled for while services run.
        assertTrue(AppRun.waitWithServices(() -> cloudFile(home, "sent.pdf").exists(), 10000));
        assertTrue(new File(StorageUtil.buildTypePath(222) + "sent.pdf").exists());
        assertTrue(new File(StorageUtil.buildTypePath(222) + "sent.jpg").exists());
        PDFMainActivity list = list(home);
        assertEquals("sent.pdf", ((PhotoRowItem2) list.adapter.getItem(0)).getTitle());
    }
}
