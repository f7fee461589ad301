/*
 * Robolectric tests drive the PDF editing screen the way a user would, then check what it wrote by
 * reloading the saved file with PDFBox. The `open` and `tapRow` helpers put a file in the list and
 * start the editor from row 0. Touch helpers turn PDF page points into view points through `at`
 * and send `MotionEvent`s, idling the main looper after each one. `menu` and `choose` reach the
 * action bar. `saveLocal` ends most tests because it finishes the editor. Two pieces of state are
 * shared: the `menus` cache and `Gallery.path`, which must be set before the picker result is
 * delivered.
 */
package com.obmemex.bizproductivitytool.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.PopupWindow;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.snap.SnapJobsTest;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionResetForm;
import org.apache.pdfbox.pdmodel.interactive.form.*;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionResetForm;
import org.apache.pdfbox.pdmodel.interactive.form.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.actionbarsherlock.app.SherlockActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.CloudStorageServer;

/** The editor, opened from a row of the "My PDF" list reached from home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfEditorTest {

    /** Taps row n of the list; returns the screen it starts. */
    static Activity tapRow(PDFMainActivity list, int n) throws Exception {
        // The row view comes from the adapter, so the click carries the same position and id that
        // a real tap on row n would give.
        ListView lv = (ListView) list.findViewById(R.id.mPDFList);
        lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, lv.getItemIdAtPosition(n));
        // Waits up to 5000 ms for the screen that the click starts and returns it, so callers can
        // cast it to the expected type.
        return AppRun.next(list, 5000);
    }

    static PDFEditingActivity open(String name, String... pages) throws Exception {
        // The new file is expected to land in row 0 of the list, which is the row that is tapped.
        Activity home = PdfListTest.home();
        PdfListTest.stored(home, name, pages);
        return (PDFEditingActivity) tapRow(PdfListTest.list(home), 0);
    }

    /** The action bar's menu of a screen as Android holds it (built on first use), prepared. */
    public static Menu menu(Activity a) {
        // For a Sherlock screen, the menu object is read through reflection from the `mMenu` field
        // of `getSherlock()` and then unwrapped. For any other screen it comes from the `menus`
        // cache.
        Object abs = a instanceof SherlockActivity
                ? ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(SherlockActivity.class, a, "getSherlock"), "mMenu") : null;
        Menu menu = abs != null ? ReflectionHelpers.callInstanceMethod(abs, "unwrap") : menus.get(a);
        // This branch runs when neither source has a menu yet. The menu is then built once and
        // cached, so later calls return the same item objects.
        if (menu == null) {
            menus.put(a, menu = new RoboMenu(a));
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        }
        // Preparing on every call refreshes item state, such as the title that shows the current
        // page, before a caller reads it.
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /**
     * Weak keys let finished activities be collected without being removed from the map by hand.
     */
    static final Map<Activity, Menu> menus = new WeakHashMap<>();

    /** Chooses an item of the screen's action bar. */
    public static void choose(Activity a, int id) {
        Menu menu = menu(a);
        // If the id is not in the menu, `findItem` gives null and the screen receives a null item.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    static String title(Activity ed) {
        // The title has the form "name\nPage n/total", so the page-change tests read it here.
        return menu(ed).findItem(R.id.item_text).getTitle().toString();
    }

    /** The view point of a PDF point of a page, as the editor shows it now. */
    static float[] at(PDFEditingActivity ed, int page, float x, float y) {
        // The reader view and its page object are reached through their own accessors. The pair
        // returned is x then y and is used as-is for event coordinates.
        com.radaee.a.j v = ed.pdfReader.pdfView;
        com.radaee.a.c p = v.a(page);
        return new float[] { p.c(v.k()) + p.a(x), p.d(v.l()) + p.b(y) };
    }

    static void touch(View v, long down, int action, float[] xy) {
        // Each event carries the gesture's shared down time, so all events of one gesture form a
        // single stroke.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[0], xy[1], 0));
        // Idling after every event lets handlers posted by the view run before the next event
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn from one PDF point to another over the editor's page. */
    static void drag(PDFEditingActivity ed, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(ed.pdfReader, down, MotionEvent.ACTION_DOWN, at(ed, 0, x0, y0));
        // Four moves at quarter steps. For example, drag(100, 500, 300, 450) moves through (150,
        // 487.5), (200, 475), (250, 462.5) and ends at (300, 450).
        for (int k = 1; k <= 4; k++) {
            touch(ed.pdfReader, down, MotionEvent.ACTION_MOVE, at(ed, 0, x0 + (x1 - x0) * k / 4, y0 + (y1 - y0) * k / 4));
        }
        touch(ed.pdfReader, down, MotionEvent.ACTION_UP, at(ed, 0, x1, y1));
    }

    static void click(Activity a, int id) {
        // `performClick` runs the view's click listener directly, so a click still fires when the
        // view is not on screen.
        a.findViewById(id).performClick();
    }

    /** Saves from the action bar to the device only (the roaming dialog's "save to local", on mobile data); returns the saved file. */
    static PDDocument saveLocal(PDFEditingActivity ed) throws Exception {
        // Mobile data is set so that saving brings up the roaming dialog, whose neutral button
        // saves only on the device.
        SnapJobsTest.network(ConnectivityManager.TYPE_MOBILE, true);
        choose(ed, R.id.action_save);
        PdfListTest.press(DialogInterface.BUTTON_NEUTRAL);
        SnapJobsTest.network(ConnectivityManager.TYPE_WIFI, false);
        // Saving finishes the editor, so the file is read only after `isFinishing` turns true, or
        // after 5000 ms have passed.
        AppRun.waitFor(() -> ed.isFinishing(), 5000);
        // The file is looked up under the editor's current `fileName`, so a rename earlier in the
        // test is followed. The caller gets the open document.
        return Loader.loadPDF(new File(StorageUtil.buildTypePath(222) + ed.fileName));
    }

    static List<PDAnnotation> annots(PDDocument doc) throws Exception {
        // Only annotations on the first page are returned, and in page order, which the tests rely
        // on to index them.
        return doc.getPage(0).getAnnotations();
    }

    static int rgb(PDAnnotation a) {
        // The colour must have at least three components. Each 0..1 component is scaled, rounded
        // and packed as 0xRRGGBB, so 0.898 × 255 = 229 gives 0xE5 in the top byte.
        float[] c = a.getColor().getComponents();
        return Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    @Test
    public void opensWithPageLabelAndGoesToTypedPage() throws Exception {
        PDFEditingActivity ed = open("report.pdf", "Quarterly report", "Second page", "Third");
        // The label counts pages from 1 over the three pages built by `open`.
        assertEquals("report.pdf\nPage 1/3", title(ed));
        ((EditText) ed.findViewById(R.id.text_goto)).setText("2");
        // Only setting the text is needed; no key or button press follows before the title shows
        // page 2.
        assertEquals("report.pdf\nPage 2/3", title(ed));
    }

    @Test
    public void inkInChosenWidthsAndColours() throws Exception {
        PDFEditingActivity ed = open("ink.pdf", "Ink here");
        // The long click opens the ink options that the next clicks choose from. Each choice
        // applies to the strokes drawn after it.
        ed.findViewById(R.id.btn_ink).performLongClick();
        click(ed, R.id.btn_stroke_large);
        click(ed, R.id.btn_sel_color);
        click(ed, R.id.btn_color_red);
        drag(ed, 100, 500, 300, 450);
        click(ed, R.id.btn_stroke_small);
        click(ed, R.id.btn_sel_color);
        click(ed, R.id.btn_color_green);
        drag(ed, 100, 300, 300, 350);
        // Clicking ink again ends ink mode, which is when both strokes become annotations.
        click(ed, R.id.btn_ink);
        List<PDAnnotation> a = annots(saveLocal(ed));
        assertEquals(2, a.size());
        // The red button gives 0xE53935 and the large stroke a width of 8. The second stroke must
        // keep green and width 2, so each stroke stores its own settings.
        assertEquals(0xE53935, rgb(a.get(0)));
        assertEquals(8f, ((PDAnnotationInk) a.get(0)).getBorderStyle().getWidth(), 0.1f);
        assertEquals(0x43A047, rgb(a.get(1)));
        assertEquals(2f, ((PDAnnotationInk) a.get(1)).getBorderStyle().getWidth(), 0.1f);
    }

    @Test
    public void markupsInColoursAndCopiedText() throws Exception {
        PDFEditingActivity ed = open("mark.pdf", "Quarterly report");
        ed.findViewById(R.id.btn_underline).performLongClick();
        click(ed, R.id.btn_color_green);
        // The drag runs along y 708 from x 75 to 160, over the first word of the page text.
        drag(ed, 75, 708, 160, 708);
        click(ed, R.id.btn_strike);
        // Strikeout is saved as red (0xE53935) though green was just chosen, so the green choice
        // made under the underline options holds for underline only.
        drag(ed, 180, 708, 230, 708);
        click(ed, R.id.btn_copy);
        drag(ed, 75, 708, 160, 708);
        // Copy mode shows the copied text in a toast and also puts it on the clipboard, trimmed
        // here.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Quarterly"));
        ClipboardManager cm = (ClipboardManager) ed.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Quarterly", cm.getPrimaryClip().getItemAt(0).getText().toString().trim());
        List<PDAnnotation> a = annots(saveLocal(ed));
        assertEquals(2, a.size());
        assertTrue(a.get(0) instanceof PDAnnotationUnderline);
        assertEquals(0x43A047, rgb(a.get(0)));
        assertTrue(a.get(1) instanceof PDAnnotationStrikeout);
        assertEquals(0xE53935, rgb(a.get(1)));
    }

    @Test
    public void noteWithSubjectAndContent() throws Exception {
        PDFEditingActivity ed = open("note.pdf", "Notes");
        click(ed, R.id.btn_note);
        long down = SystemClock.uptimeMillis();
        // A down and up at the same point with no wait in between is enough to open the note
        // dialog.
        touch(ed.pdfReader, down, MotionEvent.ACTION_DOWN, at(ed, 0, 300, 400));
        touch(ed.pdfReader, down, MotionEvent.ACTION_UP, at(ed, 0, 300, 400));
        Dialog d = AppRun.dialog();
        ((EditText) d.findViewById(R.id.txt_subj)).setText("Check");
        ((EditText) d.findViewById(R.id.txt_content)).setText("Figures of May");
        d.findViewById(R.id.btn_ok).performClick();
        // The note is the only annotation, so its subject and contents come from the two dialog
        // fields.
        PDAnnotationText note = (PDAnnotationText) annots(saveLocal(ed)).get(0);
        assertEquals("Check", note.getSubject());
        assertEquals("Figures of May", note.getContents());
    }

    @Test
    public void textBoxInChosenColourAndSize() throws Exception {
        PDFEditingActivity ed = open("box.pdf", "Box");
        ed.findViewById(R.id.btn_textbox).performLongClick();
        click(ed, R.id.btn_textbox_color);
        click(ed, R.id.btn_color_red);
        click(ed, R.id.btn_textbox_size);
        click(ed, R.id.btn_size_22pt);
        // The drag from (100, 400) to (400, 300) sets the box's corners, and its size and colour
        // come from the options chosen just before.
        drag(ed, 100, 400, 400, 300);
        Dialog d = AppRun.dialog();
        ((EditText) d.findViewById(R.id.edit_txt_content)).setText("Approved");
        d.findViewById(R.id.btn_ok).performClick();
        PDAnnotationFreeText box = (PDAnnotationFreeText) annots(saveLocal(ed)).get(0);
        assertEquals("Approved", box.getContents());
        // 22 pt and red 0xE53935 are written as 0xE5/255 = 0.898, 0x39/255 ≈ 0.2235 and 0x35/255 ≈
        // 0.2078. The pattern accepts any trailing digits, and the message shows the actual string
        // when it fails.
        assertTrue(box.getDefaultAppearance(), box.getDefaultAppearance().matches("/Helv 22\\.0+ Tf 0\\.898\\d* 0\\.223\\d* 0\\.207\\d* rg"));
    }

    @Test
    public void textThatWrapsInASmallBoxKeepsItsBlankLine() throws Exception {
        PDFEditingActivity ed = open("lines.pdf", "Lines");
        ed.findViewById(R.id.btn_textbox).performLongClick();
        // The box is only 60 by 20 points, so the text must wrap.
        drag(ed, 100, 400, 160, 380);
        Dialog d = AppRun.dialog();
        String text = "A long first line of text\n\nA long third line of text";
        ((EditText) d.findViewById(R.id.edit_txt_content)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
        // The saved contents must equal the typed text, blank line included, so wrapping must not
        // change the stored string.
        assertEquals(text, annots(saveLocal(ed)).get(0).getContents());
    }

    /** A finger put on a PDF point of the first page and lifted after that long. */
    static void tap(PDFEditingActivity ed, float x, float y, long holdMs) {
        long down = SystemClock.uptimeMillis();
        touch(ed.pdfReader, down, MotionEvent.ACTION_DOWN, at(ed, 0, x, y));
        // The finger stays down for `holdMs` of looper time, so posted delayed work, such as a
        // hold timer, can fire before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        touch(ed.pdfReader, down, MotionEvent.ACTION_UP, at(ed, 0, x, y));
        // The extra 500 ms after the lift lets popups and dialogs opened by the tap appear before
        // the test looks for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A one-page form: text field "name", combo box "city", check box "agree", then a reset button. */
    static void formPdf(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDResources dr = new PDResources();
            // The form's default resources map "Helv" to Helvetica, so the default appearance
            // below names a font that resolves when text appearances are built.
            dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(dr);
            form.setDefaultAppearance("/Helv 12 Tf 0 g");
            PDComboBox city = new PDComboBox(form);
            city.setOptions(Arrays.asList("Paris", "Rome", "Oslo"));
            PDCheckBox agree = new PDCheckBox(form);
            PDPushButton reset = new PDPushButton(form);
            PDTerminalField[] fields = { new PDTextField(form), city, agree, reset };
            for (int k = 0; k < fields.length; k++) {
                fields[k].setPartialName(new String[] { "name", "city", "agree", "reset" }[k]);
                PDAnnotationWidget w = fields[k].getWidgets().get(0);
                // The widgets are stacked 100 points apart: name covers y 600–640, city 500–540,
                // agree 400–440 and reset 300–340. The taps at y 620, 520, 420 and 320 in the form
                // test each hit one of them.
                w.setRectangle(new PDRectangle(100, 600 - 100 * k, 200, 40));
                w.setPage(page);
                page.getAnnotations().add(w);
                form.getFields().add(fields[k]);
            }
            COSDictionary states = new COSDictionary();
            // The check box's normal appearance gets a "Yes" and an "Off" state, which gives it
            // "Yes" as its on value.
            for (String state : new String[] { "Yes", "Off" }) {
                PDAppearanceStream box = new PDAppearanceStream(doc);
                box.setBBox(new PDRectangle(200, 40));
                states.setItem(state, box);
            }
            PDAppearanceDictionary ap = new PDAppearanceDictionary();
            ap.setNormalAppearance(new PDAppearanceEntry(states));
            agree.getWidgets().get(0).setAppearance(ap);
            // The check box starts unchecked, so after one tap it must read "Yes" and after a
            // reset "Off".
            agree.getWidgets().get(0).setAppearanceState("Off");
            // The reset action lists no fields, which under the PDF format means it resets every
            // field.
            reset.getWidgets().get(0).setAction(new PDActionResetForm());
            doc.save(f);
        }
    }

    /** One ink stroke across the first page. */
    static void scribble(PDFEditingActivity ed, float y) {
        click(ed, R.id.btn_ink);
        drag(ed, 100, y, 300, y - 50);
        // The second click ends ink mode, so each call leaves exactly one committed stroke.
        click(ed, R.id.btn_ink);
    }

    /** The image picker's answer: a gallery with one image, by its file path and orientation. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider from the class.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            // Each row holds a single value: the path when the first requested column is `DATA`,
            // otherwise 0. A query must therefore ask for exactly one column, because
            // `MatrixCursor` rejects a row whose length differs from the column count.
            c.addRow(new Object[] { columns[0].equals(MediaStore.Images.Media.DATA) ? path : 0 });
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String w, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
    }

    @Test
    public void imagePickedIsPlacedInTheMiddleOfThePage() throws Exception {
        PDFEditingActivity ed = open("img.pdf", "Image");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Gallery.path = StorageUtil.getExternalStoragePath() + "/photo.jpg";
        // A 400 × 300 red JPEG is written where `Gallery.path` points, so the editor can load the
        // file it is given.
        try (FileOutputStream os = new FileOutputStream(Gallery.path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        click(ed, R.id.btn_import_img);
        ShadowActivity.IntentForResult pick = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivering the result straight to the activity stands in for the user choosing an image
        // in the picker.
        shadowOf(ed).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        PDRectangle r = annots(saveLocal(ed)).get(0).getRectangle();
        // The numbers give a 367.2-wide box that keeps the 400:300 shape, so it is 275.4 tall. Its
        // centre is then (122.4 + 183.6, 258.3 + 137.7) = (306, 396), the middle of the page.
        assertEquals(122.4f, r.getLowerLeftX(), 0.5f);
        assertEquals(258.3f, r.getLowerLeftY(), 0.5f);
        assertEquals(367.2f, r.getWidth(), 0.5f);
    }

    @Test
    public void undoRemovesTheLastAnnotation() throws Exception {
        PDFEditingActivity ed = open("undo.pdf", "Undo");
        scribble(ed, 500);
        scribble(ed, 300);
        // Undo after two strokes must remove only the second, leaving one annotation.
        click(ed, R.id.btn_undo);
        assertEquals(1, annots(saveLocal(ed)).size());
    }

    @Test
    public void findsTextNextAndPreviousOrSaysNotFound() throws Exception {
        PDFEditingActivity ed = open("find.pdf", "alpha beta", "beta gamma");
        choose(ed, R.id.action_find_text);
        ed.searchView.setQuery("beta", false);
        // The first next lands on the match on page 1, and the second moves on to page 2.
        choose(ed, R.id.action_find_next_item);
        choose(ed, R.id.action_find_next_item);
        assertEquals("find.pdf\nPage 2/2", title(ed));
        choose(ed, R.id.action_find_pre_item);
        assertEquals("find.pdf\nPage 1/2", title(ed));
        // No toast has been shown yet in this test, so a not-found message before this point would
        // fail here.
        assertNull(ShadowToast.getTextOfLatestToast());
        ed.searchView.setQuery("delta", false);
        choose(ed, R.id.action_find_next_item);
        assertEquals(ed.getString(R.string.pdf_in_searching_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordIsAskedAgainUntilRight() throws Exception {
        Activity home = PdfListTest.home();
        PdfListTest.makePdf(new File(StorageUtil.buildTypePath(222) + "locked.pdf"), "secret", "Locked");
        new PdfRowItemListService(home).savePdfFile("locked.pdf", 0);
        PDFEditingActivity ed = (PDFEditingActivity) tapRow(PdfListTest.list(home), 0);
        // Before each try the document is still unopened. After the wrong password a new dialog
        // must appear, or `AppRun.dialog()` finds none on the second pass.
        for (String pwd : new String[] { "wrong", "secret" }) {
            assertNull(ed.pdfReader.document);
            ((EditText) AppRun.dialog().findViewById(R.id.txt_password)).setText(pwd);
            PdfListTest.press(DialogInterface.BUTTON_POSITIVE);
        }
        // The right password opens the document at its first page.
        assertEquals(1, ed.pdfReader.getPageNumber());
    }

    @Test
    public void damagedFileClosesTheEditor() throws Exception {
        Activity home = PdfListTest.home();
        PdfListTest.stored(home, "bad.pdf", "Bad");
        // The row was stored first and its file is then overwritten with bytes that are not a PDF,
        // so the list still shows the row.
        Files.write(new File(StorageUtil.buildTypePath(222) + "bad.pdf").toPath(), "not a pdf".getBytes());
        assertTrue(tapRow(PdfListTest.list(home), 0).isFinishing());
    }

    @Test
    public void formFieldsAreFilledAndReset() throws Exception {
        Activity home = PdfListTest.home();
        formPdf(new File(StorageUtil.buildTypePath(222) + "form.pdf"));
        new PdfRowItemListService(home).savePdfFile("form.pdf", 0);
        PDFEditingActivity ed = (PDFEditingActivity) tapRow(PdfListTest.list(home), 0);
        // A 1000 ms hold on the name field opens the text dialog.
        tap(ed, 200, 620, 1000);
        ((EditText) AppRun.dialog().findViewById(R.id.edit_txt_content)).setText("Jane");
        AppRun.dialog().findViewById(R.id.btn_ok).performClick();
        tap(ed, 200, 520, 0);
        // The combo popup is held in a private field of the reader, so it is read through
        // reflection.
        PopupWindow combo = ReflectionHelpers.getField(ed.pdfReader, "comboPopup");
        ((ListView) combo.getContentView().findViewById(R.id.annot_combo)).performItemClick(null, 1, 1);
        tap(ed, 200, 420, 0);
        // Index 1 of Paris, Rome and Oslo is chosen, and the tap at y 420 checks the box.
        PDAcroForm form = saveLocal(ed).getDocumentCatalog().getAcroForm();
        assertEquals("Jane", form.getField("name").getValueAsString());
        // A combo box value is read back as a list, hence the brackets.
        assertEquals("[Rome]", form.getField("city").getValueAsString());
        assertEquals("Yes", form.getField("agree").getValueAsString());
        // Saving returned to the list screen, which is reopened at row 0 so the reset is tested on
        // the saved file.
        ed = (PDFEditingActivity) tapRow((PDFMainActivity) AppRun.next(ed, 2000), 0);
        // The tap at y 320 hits the reset button, which clears the name and unchecks the box.
        tap(ed, 200, 320, 0);
        form = saveLocal(ed).getDocumentCatalog().getAcroForm();
        assertEquals("", form.getField("name").getValueAsString());
        assertEquals("Off", form.getField("agree").getValueAsString());
    }

    @Test
    public void renamedFromTheTitleLocallyAndInTheCloud() throws Exception {
        Activity home = PdfListTest.home();
        PdfListTest.stored(home, "report.pdf", 2, "Report");
        // The cloud copy lets the test check that the rename also reaches the cloud store.
        File cloud = PdfListTest.makePdf(PdfListTest.cloudFile(home, "report.pdf"), null, "Report");
        PDFEditingActivity ed = (PDFEditingActivity) tapRow(PdfListTest.list(home), 0);
        choose(ed, R.id.item_text);
        EditText name = PdfListTest.find(AppRun.dialog().getWindow().getDecorView(), EditText.class);
        name.setText("Quarterly report 2024 final");
        // The name field keeps at most 25 characters: "Quarterly report 2024 final" has 27, so
        // "al" is dropped.
        assertEquals("Quarterly report 2024 fin", name.getText().toString());
        PdfListTest.press(DialogInterface.BUTTON_POSITIVE);
        String renamed = "Quarterly report 2024 fin.pdf";
        // The rename runs in the background, so the test polls for up to 10 s until the editor's
        // name changes.
        assertTrue(AppRun.waitFor(() -> renamed.equals(ed.fileName), 10000));
        // The title shortens a long name to its first word followed by "....pdf".
        assertEquals("Quarterly....pdf\nPage 1/1", title(ed));
        assertTrue(new File(StorageUtil.buildTypePath(222) + renamed).exists());
        assertNotNull(new PdfRowItemListService(ed).findPdfFileInfoByName(renamed));
        assertTrue(AppRun.waitFor(() -> new File(cloud.getParent(), renamed).exists(), 10000));
        // The old cloud file must be gone, so the cloud rename is a move, not a copy.
        assertFalse(cloud.exists());
    }

    static int status(Context c, String name) {
        // The named row must exist; a missing row gives null, and this line then throws.
        return new PdfRowItemListService(c).findPdfFileInfoByName(name).getStatus();
    }

    @Test
    public void savedInPlaceWithThumbnailAndUploaded() throws Exception {
        PDFEditingActivity ed = open("plan.pdf", "Plan");
        scribble(ed, 500);
        choose(ed, R.id.action_save);
        File cloud = PdfListTest.cloudFile(ed, "plan.pdf");
        // Services are run while polling for up to 10 s until the row's status reaches 2.
        assertTrue(AppRun.waitWithServices(() -> status(ed, "plan.pdf") == 2, 10000));
        assertTrue(ed.isFinishing());
        assertEquals(1, annots(Loader.loadPDF(cloud)).size());
        // The save also writes a thumbnail next to the file as a JPEG 200 pixels wide.
        assertEquals(200, BitmapFactory.decodeFile(StorageUtil.buildTypePath(222) + "plan.jpg").getWidth());
    }

    @Test
    public void cloudFullSavesOnTheDeviceOnly() throws Exception {
        PDFEditingActivity ed = open("full.pdf", "Full");
        try (RandomAccessFile big = new RandomAccessFile(new File(CloudStorageServer.STORE, "cloud1/big.bin"), "rw")) {
            // A sparse file of 150 × 2^20 = 157,286,400 bytes fills the cloud store's space, so
            // the upload check sees no room.
            big.setLength(150L << 20);
        }
        try {
            scribble(ed, 500);
            choose(ed, R.id.action_save);
            // Lets background work settle so that the space check has finished and shown its
            // dialog before the title is read.
            PdfListTest.settle();
            assertEquals(ed.getString(R.string.no_cloud_memory_dialog_title), shadowOf(AppRun.dialog()).getTitle());
            PdfListTest.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, annots(Loader.loadPDF(new File(StorageUtil.buildTypePath(222) + "full.pdf"))).size());
            // The file was written locally, but its status stays 0 and does not reach the 2 seen
            // after an upload.
            assertEquals(0, status(ed, "full.pdf"));
        } finally {
            // The big file is removed even when an assertion fails, so other tests see the normal
            // free space.
            new File(CloudStorageServer.STORE, "cloud1/big.bin").delete();
        }
    }

    @Test
    public void offlineAsksThenSavesOnTheDevice() throws Exception {
        PDFEditingActivity ed = open("away.pdf", "Away");
        scribble(ed, 500);
        // With no active network, saving must ask first instead of uploading.
        shadowOf((ConnectivityManager) ed.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(ed, R.id.action_save);
        assertEquals(ed.getString(R.string.no_connection_network_dialog_title), shadowOf(AppRun.dialog()).getTitle());
        PdfListTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, annots(Loader.loadPDF(new File(StorageUtil.buildTypePath(222) + "away.pdf"))).size());
        assertEquals(0, status(ed, "away.pdf"));
    }

    @Test
    public void sharedAfterSaving() throws Exception {
        PDFEditingActivity ed = open("send.pdf", "Send");
        scribble(ed, 500);
        choose(ed, R.id.action_share);
        assertTrue(AppRun.waitFor(() -> ed.isFinishing(), 10000)); // after the storage check
        // The started activity carries the send intent inside `EXTRA_INTENT`, so the stream is
        // read from that inner intent.
        Intent send = shadowOf(ed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(StorageUtil.buildTypePath(222) + "send.pdf", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Sharing saves the edit first, so the shared file already holds the stroke.
        assertEquals(1, annots(Loader.loadPDF(new File(StorageUtil.buildTypePath(222) + "send.pdf"))).size());
    }

    @Test
    public void leavingAChangedFileAsksToSave() throws Exception {
        PDFEditingActivity ed = open("draft.pdf", "Draft");
        scribble(ed, 500);
        ed.onBackPressed();
        PdfListTest.press(DialogInterface.BUTTON_NEUTRAL); // cancel: stay
        assertFalse(ed.isFinishing());
        ed.onBackPressed();
        // The second back press must bring up the save-document dialog again.
        assertEquals(ed.getString(R.string.dialog_title_save_document), shadowOf(AppRun.dialog()).getTitle());
        PdfListTest.press(DialogInterface.BUTTON_NEGATIVE); // no: leave unsaved
        assertTrue(ed.isFinishing());
        // Leaving without saving keeps the file on the device free of annotations.
        assertEquals(0, annots(Loader.loadPDF(new File(StorageUtil.buildTypePath(222) + "draft.pdf"))).size());
    }
}
