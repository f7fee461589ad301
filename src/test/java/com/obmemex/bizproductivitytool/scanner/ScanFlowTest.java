/*
 * Walks the scan feature under Robolectric from home's Scan tile: document list, camera, automatic
 * crop, page list, page editors, save, PDF export, cloud transfers and import. JpegCamera,
 * registered through @Config, makes every picture taken deliver paperShot's JPEG, a white
 * quadrilateral on a dark background, so the app's crop code has a sheet to find. Helpers chain
 * the screens: scanTile reaches the document list, camera, shoot and done take pages and return
 * the page list, and saveLocally saves on the device and returns to the list. freshDevice runs
 * before each test and clears the state that outlives one test.
 */
package com.obmemex.bizproductivitytool.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.widget.SearchView;
import com.alrarex.bbiservice.service.CloudService;
import com.mobeta.android.dslv.DragSortListView;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.beans.ScanItem;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.database.ScanRowItemListService;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.snap.SnapJobsTest;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CloudStorageServer;

/** The scan jobs, each from home's Scan tile: list, camera, auto-crop, pages, editors, save, PDF, cloud, import. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanFlowTest.JpegCamera.class)
public class ScanFlowTest {

    /** Robolectric's camera, whose shots hand over the JPEG the run made (its own hands over no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The callback passed to the shadow's takePicture wraps the app's JPEG callback so that it
         * receives paperShot's bytes; the camera object is passed through unchanged.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, (data, camera) -> jpeg.onPictureTaken(paperShot(), camera));
        }
    }

    /** A 640x480 shot of a white sheet lying askew on a dark desk. */
    static byte[] paperShot() {
        // A landscape 640x480 frame in dark grey-blue. The sheet's corners span about 420 px
        // across and 340 px down, roughly 330 x 415 once the shot is turned upright.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 40, 50));
        Path sheet = new Path();
        sheet.moveTo(120, 60);
        sheet.lineTo(540, 90);
        sheet.lineTo(510, 420);
        sheet.lineTo(100, 400);
        sheet.close();
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        c.drawPath(sheet, white);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, the format the app's picture callback expects.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The page editor's static page list of an earlier test is gone; the stand-in cloud holds no scans of this device. */
    @Before
    public void freshDevice() {
        // tempRowItemPaths is a static list, so pages from an earlier test in the same JVM would
        // otherwise still be in it.
        ChoppedImagePreviewActivity.tempRowItemPaths.clear();
        File[] devices = new File(CloudStorageServer.STORE, "cloud1/MobileOffice").listFiles();
        // listFiles returns null when no device folder exists yet; an empty array skips the loop.
        for (File d : devices == null ? new File[0] : devices) {
            delete(new File(d, "MyScan"));
        }
    }

    static void delete(File f) {
        // Children are deleted before their folder because File.delete does not remove a non-empty
        // folder. A missing file gives null children and a delete that just returns false.
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            delete(c);
        }
        f.delete();
    }

    /** Starts the app to home (signed in to the operator cloud by the SIM) and taps the Scan tile. */
    static ScanToCloudMainActivity scanTile() throws Exception {
        AppRun.startServers();
        AppRun.device(AppRun.SUPPORTED_IMSI);
        Activity home = AppRun.home();
        // Takes only the terms screen started on this first run; the terms stay unanswered and the
        // test carries on from home.
        AppRun.next(home, 2000); // the terms screen of a first start
        // the sign-in by SIM (which also lists this device's cloud documents) has ended
        boolean[] ended = new boolean[1];
        // The serial executor runs tasks in order, so this marker runs only after the sign-in task
        // queued before it; a one-element array lets the lambda set the flag.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ended[0] = true);
        assertTrue(AppRun.waitFor(() -> ended[0], 20000));
        home.findViewById(R.id.btn_image_processing).performClick();
        return (ScanToCloudMainActivity) AppRun.next(home, 2000);
    }

    static ScanToCloudCameraPreviewActivity camera(Activity from, int menuId) throws Exception {
        // The page list offers camera and import as radio buttons, while the document list offers
        // them in its options menu.
        if (from instanceof ScanPreviewActivity) {
            ((RadioButton) from.findViewById(menuId)).setChecked(true);
        } else {
            // clickMenuItem returns false when no handler takes the item, which fails the test.
            assertTrue(shadowOf(from).clickMenuItem(menuId));
        }
        return (ScanToCloudCameraPreviewActivity) AppRun.next(from, 2000);
    }

    /** Press and release the shutter, focus succeeds, the picture is taken; waits for the next second (page names). */
    static void shoot(ScanToCloudCameraPreviewActivity camera) throws Exception {
        View shutter = camera.findViewById(R.id.takeSinglePhotoBtn);
        long t = SystemClock.uptimeMillis();
        // DOWN then UP on the shutter at (10, 10) in view coordinates. The shadow's autofocus
        // callback then reports success, and the app takes the picture.
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        // Waits until the capture has ended and the clock has passed into the next whole second,
        // so the next shot gets a different page name. The wait is not asserted, so after 3 s it
        // just returns.
        long second = System.currentTimeMillis() / 1000;
        AppRun.waitFor(() -> camera.isCapturing == 0 && System.currentTimeMillis() / 1000 > second, 3000);
    }

    /** Done on the camera: the page list, once the pages are cropped. */
    static ScanPreviewActivity done(ScanToCloudCameraPreviewActivity camera) throws Exception {
        camera.findViewById(R.id.finishClick).performClick();
        ScanPreviewActivity preview = (ScanPreviewActivity) AppRun.next(camera, 2000);
        // The expected count is the new shots plus the pages in photoRowItems when that list is
        // set; adding one shot to a one-page document expects 2.
        int pages = camera.photoList.size() + (camera.photoRowItems == null ? 0 : camera.photoRowItems.size());
        // Cropping runs in the background, so the page list is polled for up to 20 s until its
        // adapter holds every page.
        assertTrue(AppRun.waitFor(() -> preview.adapter != null && preview.adapter.getCount() == pages, 20000));
        return preview;
    }

    static ScanPreviewActivity scan(ScanToCloudMainActivity main, int pages) throws Exception {
        ScanToCloudCameraPreviewActivity camera = camera(main, R.id.action_scan);
        for (int i = 0; i < pages; i++) {
            shoot(camera);
        }
        return done(camera);
    }

    static AlertDialog alert() {
        return (AlertDialog) AppRun.dialog();
    }

    /** Presses a button of the dialog on top; its listener runs on the main looper. */
    static void press(int button) {
        alert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Save, "Save to local" in the roaming prompt of mobile data: back on the document list, on Wi-Fi again. */
    static ScanToCloudMainActivity saveLocally(ScanPreviewActivity preview) throws Exception {
        // Mobile data with the flag set brings up the roaming prompt; its neutral button is Save
        // to local.
        SnapJobsTest.network(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_save_doc));
        press(DialogInterface.BUTTON_NEUTRAL);
        // Wi-Fi is restored right after the answer, before the document list returns.
        SnapJobsTest.network(ConnectivityManager.TYPE_WIFI, false);
        return (ScanToCloudMainActivity) AppRun.next(preview, 10000);
    }

    static ScanItem page(ScanPreviewActivity preview, int i) {
        return (ScanItem) preview.adapter.getItem(i);
    }

    /**
     * The guide banner and empty text show first. Tapping the banner records firstClickScanner as
     * false, a saved scan is listed by its group name, and search filters by name.
     */
    @Test
    public void listShowsBannerDocumentsAndSearch() throws Exception {
        ScanToCloudMainActivity main = scanTile();
        View banner = main.findViewById(R.id.scanner_guide);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_scan_document_textView).getVisibility());
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // The banner's dismissal is kept in the ScannerKey preferences under firstClickScanner.
        assertFalse(main.getSharedPreferences("ScannerKey", Context.MODE_PRIVATE).getBoolean("firstClickScanner", true));

        ScanPreviewActivity preview = scan(main, 1);
        String name = preview.groupName;
        main = saveLocally(preview);
        ListView list = (ListView) main.findViewById(R.id.grouplist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, ((PhotoRowItem2) list.getAdapter().getItem(0)).getTitle());

        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchView search = (SearchView) main.searchViewMenuItem.getActionView();
        search.setQuery("nothing like it", false);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_scan_document_textView).getVisibility());
        // The first six characters of the document's name match it, so its row comes back.
        search.setQuery(name.substring(0, 6), false);
        assertEquals(1, list.getAdapter().getCount());
        // After a query that matches nothing, clearing it and tapping the close button must
        // restore the row and show the search menu item again.
        search.setQuery("nothing like it", false);
        search.setQuery("", false);
        search.findViewById(R.id.abs__search_close_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(main.searchMenuItem.isVisible());
    }

    /** A screen turned: paused, stopped and destroyed, to be built anew. */
    public static void turned(Activity a) {
        // The lifecycle calls run directly through Instrumentation on the same instance; nothing
        // is recreated.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnDestroy(a);
    }

    /**
     * Once the page list and document list are turned, their receivers must be gone: a rename
     * broadcast leaves the page list's name as it was, and an upload broadcast shows no toast.
     */
    @Test
    public void screensTurnedLeaveNoReceiverBehind() throws Exception {
        ScanToCloudMainActivity main = scanTile();
        ScanPreviewActivity preview = scan(main, 1);
        String name = preview.groupName;
        turned(preview);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(main);
        lbm.sendBroadcast(new Intent("SCAN_RENAME_STATUS_UPDATED").putExtra(AppConstants.KEY_UPLOAD_RESULT, 1L)
                .putExtra(AppConstants.KEY_NEW_FILE_NAME, "Renamed"));
        // The document list is resumed before it is turned, so its pause and stop follow a running
        // state.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        turned(main);
        int toasts = ShadowToast.shownToastCount();
        lbm.sendBroadcast(new Intent("SCAN_UPLOAD_STATUS_UPDATED").putExtra(AppConstants.KEY_UPLOAD_RESULT, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, preview.groupName);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Feeding the surface callbacks starts the preview, a tap asks for focus and shows the focus
     * square, and two shots give "2/10", two files and two pages.
     */
    @Test
    public void cameraPreviewFocusesAndTakesPages() throws Exception {
        ScanToCloudCameraPreviewActivity camera = camera(scanTile(), R.id.action_scan);
        SurfaceHolder holder = camera.previewSurface.getHolder();
        // The fake holder's callbacks are called by hand with a 480x640 surface, which makes the
        // activity start its preview.
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 480, 640);
        }
        assertTrue(shadowOf(camera.camera).isPreviewing());
        long t = SystemClock.uptimeMillis();
        // The tap at (200, 300) goes straight to the preview view's onTouchEvent.
        camera.cameraPreview.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        camera.cameraPreview.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 300, 0));
        assertTrue(shadowOf(camera.camera).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, camera.focusSquare.getVisibility());

        shoot(camera);
        shoot(camera);
        assertEquals("2/10", ((TextView) camera.findViewById(R.id.text_photo_taken_no)).getText().toString());
        // Each shot leaves one file in the group's save folder.
        assertEquals(2, new File(camera.savePath).list().length);
        ScanPreviewActivity preview = done(camera);
        assertEquals(2, preview.adapter.getCount());
        assertEquals(camera.groupName, preview.groupName);
    }

    /**
     * The raw page is turned upright and the cropped page holds only the white sheet.
     */
    @Test
    public void autoCropKeepsOnlyTheSheet() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 1);
        // getPhotoPath holds the raw shot and getPhotoName the cropped page, as this test reads
        // them.
        Bitmap raw = BitmapFactory.decodeFile(page(preview, 0).getPhotoPath());
        Bitmap cropped = BitmapFactory.decodeFile(page(preview, 0).getPhotoName());
        // the shot is turned upright (90 degrees); the sheet is about 330 x 415 of its 480 x 640
        assertEquals(480, raw.getWidth());
        // The raw shot's corner pixel is the dark desk (red 40 in paperShot).
        assertTrue(Color.red(raw.getPixel(5, 5)) < 80);
        // The width and height ranges bracket the sheet's upright size of about 330 x 415.
        assertTrue(cropped.getWidth() > 300 && cropped.getWidth() < 360);
        assertTrue(cropped.getHeight() > 390 && cropped.getHeight() < 440);
        // Pixels 8 px in from three corners of the crop are white, so no desk was kept at the
        // edges.
        for (int[] p : new int[][] {{8, 8}, {cropped.getWidth() - 8, 8}, {8, cropped.getHeight() - 8}}) {
            assertTrue(Color.red(cropped.getPixel(p[0], p[1])) > 200);
        }
        assertNotNull(page(preview, 0).getBitmap());
    }

    /**
     * On the page list: drag reorders, the item menu shares and deletes, rename moves the stored
     * folder, Add page returns with the same group, and Browse opens the import screen.
     */
    @Test
    public void pageListReordersDeletesSharesAndAddsPages() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 2);
        String first = page(preview, 0).getPhotoName();
        ((DragSortListView) preview.findViewById(R.id.list)).moveItem(0, 1);
        // moveItem(0, 1) dragged the first page into second place.
        assertEquals(first, page(preview, 1).getPhotoName());

        preview.showItemMenu(0);
        // The item menu is a dialog whose custom view holds the options ListView as its first
        // child; option 1 is Share and option 0 is Delete.
        ListView menu = (ListView) ((ViewGroup) alertView()).getChildAt(0);
        menu.performItemClick(null, 1, 1);
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        preview.showItemMenu(0);
        menu = (ListView) ((ViewGroup) alertView()).getChildAt(0);
        menu.performItemClick(null, 0, 0);
        assertEquals(1, preview.adapter.getCount());
        assertEquals(first, page(preview, 0).getPhotoName());
        // One FileInfo row is left for the group after the delete.
        assertEquals(1, new FileInfoDao(preview).countByScanGroupId(preview.groupId));

        // the page list was saved by the delete: the stored document is renamed
        File folder = new File(preview.cachePath + preview.groupName);
        // folder is the group's cache folder under the old name, captured before the rename so its
        // removal can be checked.
        rename(preview, "Invoice 7");
        assertTrue(AppRun.waitFor(() -> "Invoice 7".equals(preview.groupName), 10000));
        assertFalse(folder.exists());
        assertTrue(new File(page(preview, 0).getPhotoName()).exists());
        assertEquals("Invoice 7(1)", preview.getActionBar().getTitle().toString());
        assertNotNull(new ScanRowItemListService(preview).findScanGroupInfoByName("Invoice 7"));
        // Characters such as '$' are kept as written, and the page file is still found under the
        // new name.
        rename(preview, "Invoice $7"); // the name is taken as it is written
        assertTrue(AppRun.waitFor(() -> "Invoice $7".equals(preview.groupName), 10000));
        assertTrue(new File(page(preview, 0).getPhotoName()).exists());

        ScanToCloudCameraPreviewActivity camera = camera(preview, R.id.action_add_page);
        assertEquals(preview.groupName, camera.groupName);
        shoot(camera);
        // The one page left after the delete plus the new shot make 2.
        assertEquals(2, done(camera).adapter.getCount());

        ((RadioButton) preview.findViewById(R.id.action_browse)).setChecked(true);
        assertTrue(AppRun.next(preview, 2000) instanceof ScanBorwsingMainActivity);
    }

    static void rename(ScanPreviewActivity preview, String name) {
        // The rename dialog's custom view is the EditText itself.
        assertTrue(shadowOf(preview).clickMenuItem(R.id.scan_file_name));
        EditText field = (EditText) alertView();
        field.setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static ChoppedImagePreviewActivity openPage(ScanPreviewActivity preview, int i) throws Exception {
        ListView list = (ListView) preview.findViewById(R.id.list);
        // Tapping page i opens it in ChoppedImagePreviewActivity.
        list.performItemClick(null, i, i);
        return (ChoppedImagePreviewActivity) AppRun.next(preview, 5000);
    }

    /**
     * In the page editor: rotate swaps the sides, the switch turns the page grey, confirm saves
     * the page file, and share starts a chooser.
     */
    @Test
    public void pageEditorRotatesTurnsBlackAndWhiteSharesAndSaves() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 1);
        ChoppedImagePreviewActivity chopped = openPage(preview, 0);
        // h is the page's height before rotation; after a 90-degree turn the width equals it.
        int h = chopped.originalBitmaps.get(0).getHeight();
        shadowOf(chopped).clickMenuItem(R.id.action_rotate);
        assertTrue(AppRun.waitFor(() -> chopped.originalBitmaps.get(0).getWidth() == h, 5000));
        shadowOf(chopped).clickMenuItem(R.id.action_switch);
        // The black-and-white switch shows a loading dialog while it works; the test waits until
        // it closes.
        assertTrue(AppRun.waitFor(() -> !chopped.loadingDialog.isShowing(), 20000));
        shadowOf(chopped).clickMenuItem(R.id.action_comfirm);
        ScanPreviewActivity saved = (ScanPreviewActivity) AppRun.next(chopped, 20000);
        Bitmap file = BitmapFactory.decodeFile(page(saved, 0).getPhotoName());
        assertEquals(h, file.getWidth());
        int grey = file.getPixel(file.getWidth() / 2, file.getHeight() / 2);
        // The centre of the white sheet must be near white (red above 240) and grey, with red and
        // blue at most 3 apart.
        assertTrue(Color.red(grey) > 240 && Math.abs(Color.red(grey) - Color.blue(grey)) < 4);

        ChoppedImagePreviewActivity again = openPage(saved, 0);
        shadowOf(again).clickMenuItem(R.id.action_share);
        Intent share = null;
        // Every pending start is drained, and the last chooser among them is kept.
        for (Intent i; (i = shadowOf(again).getNextStartedActivity()) != null; ) {
            share = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : share;
        }
        assertNotNull(share);
    }

    /**
     * Cancelling the corner editor leaves the page as it was. Dragging a corner shows the
     * magnifier, and confirming recrops to a wider page that takes in the dark desk.
     */
    @Test
    public void cornerEditorMovesACornerWithMagnifierAndRecrops() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 1);
        String page = page(preview, 0).getPhotoName();
        int width = BitmapFactory.decodeFile(page).getWidth();

        ProcessImageActivity process = cornerEditor(openPage(preview, 0));
        shadowOf(process).clickMenuItem(R.id.action_cancel);
        assertTrue(AppRun.next(process, 2000) instanceof ScanPreviewActivity);
        // The page file keeps its width after a cancel.
        assertEquals(width, BitmapFactory.decodeFile(page).getWidth());

        process = cornerEditor(openPage(preview, 0));
        ScannerImageView view = (ScannerImageView) process.findViewById(R.id.imageView_processedImage);
        ImageView magnifier = (ImageView) process.findViewById(R.id.zoomView_image);
        long t = SystemClock.uptimeMillis();
        // the sheet's top-left corner shows near (40, 50); drag it to the picture's corner
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 45, 55, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 16, 16, 0));
        assertTrue(view.zooming);
        assertTrue(magnifier.getDrawable() instanceof BitmapDrawable);
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 16, 16, 0));
        // Confirming the corners returns to the page editor, whose own confirm writes the
        // recropped page.
        shadowOf(process).clickMenuItem(R.id.action_comfirm);
        ChoppedImagePreviewActivity chopped = (ChoppedImagePreviewActivity) AppRun.next(process, 5000);
        shadowOf(chopped).clickMenuItem(R.id.action_comfirm);
        ScanPreviewActivity saved = (ScanPreviewActivity) AppRun.next(chopped, 20000);
        Bitmap recropped = BitmapFactory.decodeFile(page(saved, 0).getPhotoName());
        assertTrue(recropped.getWidth() > width);
        // Pixel (3, 3) of the new crop is dark, so desk beyond the sheet is now included.
        assertTrue(Color.red(recropped.getPixel(3, 3)) < 100);
    }

    static ProcessImageActivity cornerEditor(ChoppedImagePreviewActivity chopped) throws Exception {
        shadowOf(chopped).clickMenuItem(R.id.action_edit);
        return (ProcessImageActivity) AppRun.next(chopped, 5000);
    }

    /**
     * Saving with the network up stores raw and cropped rows for each page, uploads the document
     * and reports success.
     */
    @Test
    public void saveToCloudWritesRowsAndUploads() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 2);
        String name = preview.groupName;
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_save_doc));
        ScanToCloudMainActivity main = (ScanToCloudMainActivity) AppRun.next(preview, 10000);
        long id = new ScanRowItemListService(main).findScanGroupInfoByName(name).getScanGroupId();
        // Each of the two pages gets a SCANCROP and a SCANRAW FileInfo row.
        assertEquals(2, new FileInfoDao(main).findByScanGroupIdAndFunction(id, "SCANCROP").size());
        assertEquals(2, new FileInfoDao(main).findByScanGroupIdAndFunction(id, "SCANRAW").size());
        // State 3 right after the save is the upload in progress; once the services finish it
        // turns to 2.
        assertEquals(3, state(main, 0));
        assertTrue(AppRun.waitWithServices(() -> state(main, 0) == 2, 20000));
        assertEquals(main.getString(R.string.action_upload_from_cloud_success), ShadowToast.getTextOfLatestToast());
        File cloud = new File(cloudScans(main), name);
        // The cloud folder holds both cropped pages and group.inf.
        assertEquals(2, new File(cloud, "cropped").list().length);
        assertTrue(new File(cloud, "group.inf").exists());
    }

    /**
     * A session id the cloud refuses makes the upload fail: a failure toast, state 0 and no cloud
     * folder.
     */
    @Test
    public void failedCloudSaveIsToldAsAFailure() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 1);
        String name = preview.groupName;
        CloudService.sessionId = "ended"; // the cloud refuses the session
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_save_doc));
        ScanToCloudMainActivity main = (ScanToCloudMainActivity) AppRun.next(preview, 10000);
        // The failure toast is polled for while services run, since the upload ends
        // asynchronously.
        assertTrue(AppRun.waitWithServices(() -> main.getString(R.string.action_upload_from_cloud_fail)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(0, state(main, 0));
        assertFalse(new File(cloudScans(main), name).exists());
    }

    /**
     * The row's id is taken from the list's adapter, but its state is read from a fresh database
     * listing, so it follows changes the adapter has not shown yet. It returns -1 when the id is
     * not in the database.
     */
    static int state(ScanToCloudMainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.grouplist);
        long id = ((PhotoRowItem2) list.getAdapter().getItem(row)).getId();
        for (Object o : new ScanRowItemListService(main).getScanBatchList()) {
            if (((PhotoRowItem2) o).getId() == id) {
                return ((PhotoRowItem2) o).getState();
            }
        }
        return -1;
    }

    /** This device's scan folder in the stand-in cloud. */
    static File cloudScans(Context c) {
        return new File(CloudStorageServer.STORE, "cloud1/MobileOffice/" + DeviceInfo.getDeviceIdentifier(c) + "/MyScan");
    }

    /**
     * A nearly full cloud and a missing cloud account both lead to the no-cloud-space prompt, and
     * each scan is still saved on the device.
     */
    @Test
    public void storageCheckResultsLeadWhereTheCodeSays() throws Exception {
        ScanToCloudMainActivity main = scanTile();
        // not enough cloud space: the account already holds 150 of its 200 MB
        File filler = new File(CloudStorageServer.STORE, "cloud1/filler.bin");
        try (RandomAccessFile f = new RandomAccessFile(filler, "rw")) {
            // setLength gives a 150 << 20 = 157,286,400 byte (150 MB) file without writing its
            // contents.
            f.setLength(150L << 20);
        }
        try {
            ScanPreviewActivity preview = saveAfterNoCloudPrompt(main);
            assertNotNull(new ScanRowItemListService(main).findScanGroupInfoByName(preview.groupName));
        } finally {
            // The filler is deleted in finally, so later saves in this test and in later tests see
            // the space again.
            filler.delete();
        }
        // no cloud storage for the signed-in account: the same prompt, then a local save
        main.getSharedPreferences("com.alrarex.cloudstorage", 0).edit().remove("account").commit();
        ScanPreviewActivity preview = saveAfterNoCloudPrompt(main);
        long id = new ScanRowItemListService(main).findScanGroupInfoByName(preview.groupName).getScanGroupId();
        // A status of 0 on the first cropped page shows it was saved without an upload.
        assertEquals(0, ((FileInfo) new FileInfoDao(main).findByScanGroupIdAndFunction(id, "SCANCROP").get(0)).getStatus());
    }

    /** Scans a page and saves it, answering the "no cloud space" prompt by saving on the device. */
    private ScanPreviewActivity saveAfterNoCloudPrompt(ScanToCloudMainActivity main) throws Exception {
        ScanPreviewActivity preview = scan(main, 1);
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_save_doc));
        // The prompt can appear only after a storage check runs, so the test polls until a dialog
        // with that title is on top.
        assertTrue(AppRun.waitFor(() -> alert() != null && main.getString(R.string.no_cloud_memory_dialog_title)
                .equals(shadowOf(alert()).getTitle().toString()), 10000));
        press(DialogInterface.BUTTON_POSITIVE);
        return preview;
    }

    /** The view that a dialog on top shows in place of a message (a list or a text field). */
    static View alertView() {
        // The view is the first child of the dialog's android.R.id.custom container.
        return ((ViewGroup) AppRun.dialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    /** Long-press on a row of the document list and pick an option (0 delete, 1 share, 2 eFax). */
    static void documentOption(ScanToCloudMainActivity main, int row, int option) {
        ListView list = (ListView) main.findViewById(R.id.grouplist);
        // The long-click listener is called directly with no row view, and row serves as both
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ListView menu = (ListView) ((ViewGroup) alertView()).getChildAt(0);
        menu.performItemClick(null, option, option);
    }

    static Intent started(Activity from, String component, long millis) throws Exception {
        Intent[] found = new Intent[1];
        // Each poll takes every pending start. An intent matches when its component's class name
        // ends with the given text, or when its action equals it, and the last match is kept. The
        // wait's result is ignored, so null is returned when nothing matched in time; starts that
        // did not match are taken off the queue as well.
        AppRun.waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith(component)
                        || component.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /**
     * Sharing a saved scan creates a PDF and records it in the PDF list. Exporting the same
     * document makes a second PDF with the same pages, sends the PDF list its name, and records a
     * second row.
     */
    @Test
    public void shareAndExportAsPdfAreRecordedInThePdfList() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 2);
        String name = preview.groupName;
        ScanToCloudMainActivity main = saveLocally(preview);
        documentOption(main, 0, 1);
        Intent share = started(main, Intent.ACTION_CHOOSER, 20000);
        // The chooser wraps the send intent, whose type must be application/pdf.
        assertEquals("application/pdf", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // searchPdfBatchList finds the recorded PDF by the document's name.
        assertEquals(1, new PdfRowItemListService(main).searchPdfBatchList(name).size());

        ((ListView) main.findViewById(R.id.grouplist)).performItemClick(null, 0, 0);
        preview = (ScanPreviewActivity) AppRun.next(main, 10000);
        SnapJobsTest.network(ConnectivityManager.TYPE_MOBILE, true);
        // Export on mobile data shows the roaming prompt; the neutral button goes on with the
        // export.
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_export_pdf));
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent pdfList = started(preview, "PDFMainActivity", 20000);
        // The exported file is named after the group with "(1).pdf" appended, and it is read from
        // buildTypePath to count its pages.
        assertEquals(name + "(1).pdf", pdfList.getStringExtra("fileName"));
        try (PDDocument doc = Loader.loadPDF(new File(StorageUtil.buildTypePath(222), name + "(1).pdf"))) {
            assertEquals(2, doc.getNumberOfPages());
        }
        assertEquals(2, new PdfRowItemListService(main).searchPdfBatchList(name).size());
    }

    /**
     * With an eFax number set, the eFax option opens the fax screen with both page images and a
     * temp file under the root path.
     */
    @Test
    public void efaxOpensTheFaxScreenWithThePages() throws Exception {
        ScanToCloudMainActivity main = scanTile();
        main.getSharedPreferences("com.obmemex.mobile.agentphone", 0).edit().putString("efaxNumber", "21110001").commit();
        main = saveLocally(scan(main, 2));
        documentOption(main, 0, 2);
        Intent fax = started(main, "EFaxSendActivity", 20000);
        assertEquals(2, fax.getStringArrayListExtra("imagePaths").size());
        assertTrue(new File(fax.getStringArrayListExtra("imagePaths").get(1)).exists());
        assertTrue(new File(StorageUtil.getRootPath() + "/temp", fax.getStringExtra("fileName")).exists());
    }

    @Test
    public void openSavedDocumentShowsItsPages() throws Exception {
        ScanToCloudMainActivity main = saveLocally(scan(scanTile(), 2));
        ListView list = (ListView) main.findViewById(R.id.grouplist);
        list.performItemClick(null, 0, 0);
        ScanPreviewActivity preview = (ScanPreviewActivity) AppRun.next(main, 10000);
        assertEquals(2, preview.adapter.getCount());
        assertTrue(new File(page(preview, 1).getPhotoName()).exists());
    }

    /** A document this device keeps only in the cloud: group.inf, raw and cropped page. */
    static void cloudOnlyDocument() throws Exception {
        // The document is laid out as the app's upload writes it: raw and cropped folders plus
        // group.inf.
        File group = new File(cloudScans(RuntimeEnvironment.getApplication()), "Receipts");
        new File(group, "raw").mkdirs();
        new File(group, "cropped").mkdirs();
        Files.write(new File(group, "raw/p1.jpg").toPath(), paperShot());
        Files.write(new File(group, "cropped/p1.jpg").toPath(), paperShot());
        Files.write(new File(group, "group.inf").toPath(), "1;2026-01-05 10:00:00;p1.jpg".getBytes());
    }

    /**
     * A document kept only in the cloud is listed with state 1, downloads when tapped, opens with
     * its page, and is then in state 2.
     */
    @Test
    public void cloudOnlyDocumentDownloadsAndOpens() throws Exception {
        // The device is set before the files are written, so they sit in this device's folder
        // before scanTile's sign-in lists the documents.
        AppRun.device(AppRun.SUPPORTED_IMSI);
        cloudOnlyDocument();
        ScanToCloudMainActivity main = scanTile();
        assertEquals(1, state(main, 0));
        ((ListView) main.findViewById(R.id.grouplist)).performItemClick(null, 0, 0);
        // The tap shows the download dialog instead of starting the page list.
        assertTrue(main.downloadProgressDialog.isShowing());
        assertTrue(AppRun.waitWithServices(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));
        ScanPreviewActivity preview = (ScanPreviewActivity) AppRun.next(main, 1000);
        assertEquals(1, preview.adapter.getCount());
        assertTrue(new File(page(preview, 0).getPhotoName()).exists());
        assertEquals(2, state(main, 0));
        assertFalse(main.downloadProgressDialog.isShowing());
    }

    /**
     * A held download cancelled from its dialog leaves the document cloud-only and opens no page
     * list.
     */
    @Test
    public void downloadCancels() throws Exception {
        AppRun.device(AppRun.SUPPORTED_IMSI);
        cloudOnlyDocument();
        ScanToCloudMainActivity main = scanTile();
        AtomicInteger held = new AtomicInteger();
        CountDownLatch network = AppRun.slowNetwork(held, "/filedownload");
        try {
            ((ListView) main.findViewById(R.id.grouplist)).performItemClick(null, 0, 0);
            assertTrue(AppRun.waitWithServices(() -> held.get() == 1, 10000)); // the download service is fetching it
            // The dialog's positive button asks for the cancel; its message then switches to the
            // cancelling text until the service stops.
            main.downloadProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(R.string.progress_cancel_dialog_downloading),
                    shadowOf(main.downloadProgressDialog).getMessage().toString());
            assertTrue(AppRun.waitWithServices(() -> !main.downloadProgressDialog.isShowing(), 20000));
        } finally {
            network.countDown();
        }
        assertEquals(1, state(main, 0));
        assertNull(started(main, "ScanPreviewActivity", 100));
        // Waits for the cloud threads to end so they do not run into the next test.
        transfersEnded();
    }

    /**
     * A saved and uploaded document, once deleted from the list, loses its local folder and its
     * database row, and its cloud copy is removed in the background.
     */
    @Test
    public void deleteRemovesFolderRowAndCloudCopy() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 1);
        String name = preview.groupName;
        // The local document folder lives under buildTypePath(111) with the group's name.
        File folder = new File(StorageUtil.buildTypePath(111), name);
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_save_doc));
        ScanToCloudMainActivity main = (ScanToCloudMainActivity) AppRun.next(preview, 10000);
        assertTrue(AppRun.waitWithServices(() -> state(main, 0) == 2, 20000));
        assertTrue(folder.exists() && new File(cloudScans(main), name).exists());

        documentOption(main, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(folder.exists());
        assertNull(new ScanRowItemListService(main).findScanGroupInfoByName(name));
        assertEquals(0, ((ListView) main.findViewById(R.id.grouplist)).getAdapter().getCount());
        assertTrue(AppRun.waitWithServices(() -> !new File(cloudScans(main), name).exists(), 20000));
    }

    /**
     * An upload held back by slowNetwork and cancelled from the row's button leaves the document
     * device-only.
     */
    @Test
    public void uploadCancels() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 1);
        AtomicInteger held = new AtomicInteger();
        CountDownLatch network = AppRun.slowNetwork(held, "act=uploaditem");
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_save_doc));
        ScanToCloudMainActivity main = (ScanToCloudMainActivity) AppRun.next(preview, 10000);
        assertEquals(3, state(main, 0));
        try {
            assertTrue(AppRun.waitWithServices(() -> held.get() >= 1, 10000)); // the upload service is sending it
            ListView list = (ListView) main.findViewById(R.id.grouplist);
            // The cancel button is taken from a freshly built row view, so its listener is bound
            // to row 0.
            list.getAdapter().getView(0, null, list).findViewById(R.id.cancel_button).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(AppRun.waitWithServices(() -> !main.progressDialog.isShowing(), 20000));
        } finally {
            network.countDown();
        }
        assertEquals(0, state(main, 0)); // kept on the device only
        transfersEnded();
    }

    /** The transfer threads of the cloud service have ended (they would run on into the next test). */
    public static void transfersEnded() throws Exception {
        // Polls until no live thread has a stack frame in the cloud service package. The wait's
        // result is not asserted, so after 30 s the test goes on regardless.
        AppRun.waitWithServices(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> java.util.Arrays
                .stream(trace).anyMatch(f -> f.getClassName().startsWith("com.alrarex.bbiservice.service."))), 30000);
    }

    /** Taps the row of the given name in a browse list (a SherlockListActivity). */
    static void tapEntry(SherlockListActivity browser, String name) {
        ListView list = browser.getListView();
        // Only FileListEntry rows are matched, and the up-folder entry is skipped even when it
        // shares the name; a missing name fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof FileListEntry
                    && name.equals(((FileListEntry) row).getName())
                    && !((FileListEntry) row).isUpDir()) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " is not listed");
    }

    static ScanBorwsingMainActivity importScreen(Activity from) throws Exception {
        if (from instanceof ScanPreviewActivity) {
            ((RadioButton) from.findViewById(R.id.action_browse)).setChecked(true);
        } else {
            shadowOf(from).clickMenuItem(R.id.action_browse);
        }
        return (ScanBorwsingMainActivity) AppRun.next(from, 2000);
    }

    static BrowseLocalScan deviceStorage(ScanBorwsingMainActivity browsing) throws Exception {
        ((ListView) browsing.findViewById(R.id.choose_sdcard_or_devStorage_listview)).performItemClick(null, 0, 0);
        // Position 0 is chosen twice: the local source, then device storage.
        ScannerLocalStorageActivity local = (ScannerLocalStorageActivity) AppRun.next(browsing, 2000);
        ((ListView) local.findViewById(R.id.choose_sdcard_or_devStorage_listview)).performItemClick(null, 0, 0);
        return (BrowseLocalScan) AppRun.next(local, 2000);
    }

    /**
     * A JPEG picked from DCIM becomes a new cropped one-page document, and a text file is not
     * listed. Importing it again into the saved document asks first and then overwrites that same
     * document.
     */
    @Test
    public void importLocalJpgIntoANewDocumentThenAsksBeforeOverwriting() throws Exception {
        ScanToCloudMainActivity main = scanTile();
        File dcim = new File(StorageUtil.getExternalStoragePath(), "DCIM");
        dcim.mkdirs();
        Files.write(new File(dcim, "sheet.jpg").toPath(), paperShot());
        Files.write(new File(dcim, "notes.txt").toPath(), "not a page".getBytes());

        BrowseLocalScan browser = deviceStorage(importScreen(main));
        tapEntry(browser, "DCIM");
        // The folder lists two entries, the up entry and sheet.jpg; notes.txt is left out.
        assertEquals(2, browser.getListView().getAdapter().getCount()); // up, sheet.jpg
        tapEntry(browser, "sheet.jpg");
        ScanPreviewActivity preview = (ScanPreviewActivity) AppRun.next(browser, 2000);
        assertTrue(AppRun.waitFor(() -> preview.adapter != null && preview.adapter.getCount() == 1, 20000));
        // The page is narrower than 480 px, so the imported picture was cropped.
        assertTrue(BitmapFactory.decodeFile(page(preview, 0).getPhotoName()).getWidth() < 480);

        main = saveLocally(preview);
        ((ListView) main.findViewById(R.id.grouplist)).performItemClick(null, 0, 0);
        ScanPreviewActivity saved = (ScanPreviewActivity) AppRun.next(main, 10000);
        browser = deviceStorage(importScreen(saved));
        tapEntry(browser, "DCIM");
        tapEntry(browser, "sheet.jpg");
        // Importing into a document that already has pages brings up the overwrite prompt; its
        // positive button goes on with the import.
        assertEquals(main.getString(R.string.browsing_import_file_exit_dialog_title), shadowOf(alert()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        ScanPreviewActivity overwritten = (ScanPreviewActivity) AppRun.next(browser, 2000);
        assertTrue(AppRun.waitFor(() -> overwritten.adapter != null && overwritten.adapter.getCount() == 1, 20000));
        // The overwritten document keeps the group name of the one that was saved.
        assertEquals(saved.groupName, overwritten.groupName);
    }

    /**
     * The cloud browser lists the accounts, opens a folder without starting a screen, loads the
     * file's thumbnail, and downloads the tapped file into a new document.
     */
    @Test
    public void importFromTheCloudOpensFoldersAndDownloadsTheTappedFile() throws Exception {
        File photos = new File(CloudStorageServer.STORE, "cloud1/Photos");
        // Leftovers from an earlier run are removed before the folder is built, and finally
        // removes it again.
        delete(photos);
        try {
            photos.mkdirs();
            Files.write(new File(photos, "sheet.jpg").toPath(), paperShot());
            ScanBorwsingMainActivity browsing = importScreen(scanTile());
            ListView accounts = (ListView) browsing.findViewById(R.id.choose_sdcard_or_devStorage_listview);
            // The two sources are the device and the cloud account.
            assertEquals(2, accounts.getAdapter().getCount()); // local, the operator cloud account
            accounts.performItemClick(null, 1, 1);
            BrowseCloudScan cloud = (BrowseCloudScan) AppRun.next(browsing, 20000);
            assertTrue(AppRun.waitFor(() -> cloud.getListView().getAdapter() != null && !cloud.items.isEmpty(), 20000));
            tapEntry(cloud, "Photos");
            // Inside Photos the listing has two items, and the second one is read as sheet.jpg.
            assertTrue(AppRun.waitFor(() -> "/SPACE/CLOUD/Photos".equals(cloud.currentPath) && cloud.items.size() == 2, 20000));
            assertNull(started(cloud, "ScanPreviewActivity", 100));
            FileListEntry sheet = (FileListEntry) cloud.items.get(1);
            assertTrue(AppRun.waitFor(() -> sheet.getBitmap() != null, 10000)); // its thumbnail
            tapEntry(cloud, "sheet.jpg");
            assertTrue(AppRun.waitWithServices(() -> shadowOf(cloud).peekNextStartedActivity() != null, 20000));
            ScanPreviewActivity preview = (ScanPreviewActivity) AppRun.next(cloud, 2000);
            assertTrue(AppRun.waitFor(() -> preview.adapter != null && preview.adapter.getCount() == 1, 20000));
            assertTrue(new File(page(preview, 0).getPhotoName()).exists());
        } finally {
            delete(photos);
        }
    }

    /**
     * With storage reported as almost full, the camera entry shows a dialog and starts no camera.
     */
    @Test
    public void withoutFreeStorageNoCameraOpens() throws Exception {
        ScanToCloudMainActivity main = scanTile();
        // The data folder reports 100 blocks, of which 10 are free and 10 are available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        shadowOf(main).clickMenuItem(R.id.action_scan);
        assertNotNull(alert());
        assertNull(started(main, "ScanToCloudCameraPreviewActivity", 100));
    }

    /**
     * Ten quick shots fill the "10/10" limit. An eleventh press requests no focus and shows a
     * dialog, whose positive button opens the page list with ten pages.
     */
    @Test
    public void tenPagesEndTheShots() throws Exception {
        ScanToCloudCameraPreviewActivity camera = camera(scanTile(), R.id.action_scan);
        View shutter = camera.findViewById(R.id.takeSinglePhotoBtn);
        for (int i = 0; i < 10; i++) {
            long t = SystemClock.uptimeMillis();
            shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
            // Unlike shoot, this does not wait for the next second, so several shots can fall in
            // the same second.
            AppRun.waitFor(() -> camera.isCapturing == 0, 3000);
        }
        assertEquals("10/10", ((TextView) camera.findViewById(R.id.text_photo_taken_no)).getText().toString());
        assertEquals(10, new File(camera.savePath).list().length); // shots of the same second are all kept
        long t = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The eleventh press leads to the limit dialog instead of a focus request.
        assertFalse(shadowOf(camera.camera).hasRequestedAutoFocus());
        assertEquals(camera.getString(R.string.scan_take_photos_dialog_title), shadowOf(alert()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        ScanPreviewActivity preview = (ScanPreviewActivity) AppRun.next(camera, 2000);
        assertTrue(AppRun.waitFor(() -> preview.adapter != null && preview.adapter.getCount() == 10, 60000));
    }

    /**
     * A name containing '/' and ':' is refused with the invalid-name message, and the name stays
     * as it was. The field also cuts longer text to 25 characters.
     */
    @Test
    public void garbledOrOverlongNamesAreRefused() throws Exception {
        ScanPreviewActivity preview = scan(scanTile(), 1);
        String name = preview.groupName;
        rename(preview, "a/b:c");
        assertEquals(preview.getString(R.string.filename_invalid), shadowOf(alert()).getMessage().toString());
        assertEquals(name, preview.groupName);
        EditText field = (EditText) alertView();
        field.setText("Quarterly report for the board");
        // The 30-character text is cut to its first 25 characters.
        assertEquals(25, field.getText().length());
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        AppRun.device(AppRun.SUPPORTED_IMSI);
        cloudOnlyDocument();
        ScanToCloudMainActivity main = scanTile();
        // The document is removed from the cloud after the list was built, so its row is still
        // there but the download fails.
        delete(new File(cloudScans(main), "Receipts")); // gone from the cloud since the list was made
        ((ListView) main.findViewById(R.id.grouplist)).performItemClick(null, 0, 0);
        assertTrue(AppRun.waitWithServices(() -> !main.downloadProgressDialog.isShowing(), 20000));
        assertEquals(main.getString(R.string.action_download_from_cloud_fail), ShadowToast.getTextOfLatestToast());
        // A failed download shows the failure toast and starts no page list.
        assertNull(started(main, "ScanPreviewActivity", 100));
    }
}
