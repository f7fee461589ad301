/*
 * Robolectric tests of Web2PDF. A shadow WebView fetches real pages from an HTTP server that runs
 * on the local machine, then draws their text with native graphics. The tests open Web2PDF from
 * home's tile or through a text share, and enter a URL through the Go key. A good URL has to load
 * and export as a one-page PDF that shows in the PDF list and opens in the editor. PDFBox reads
 * the exported file back to check the page size and that text was painted. A bad URL must raise a
 * dialog, and nothing loaded must mean export is refused.
 */
package com.obmemex.bizproductivitytool.web2pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.AppRun;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.pdf.PDFEditingActivity;
import com.obmemex.bizproductivitytool.pdf.PdfEditorTest;
import com.obmemex.bizproductivitytool.pdf.PdfListTest;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Web2PDF reached from home's tile: a URL typed or shared, loaded, and exported as a PDF into the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Web2PdfTest.PaintedWebView.class)
public class Web2PdfTest {

    /**
     * The host has no web engine, so this shadow stands for one: it fetches the page, tells the client it finished,
     * gives a content height and lays out and draws the page's text lines, 40 px each, 480 px wide.
     */
    @Implements(WebView.class)
    public static class PaintedWebView extends ShadowWebView {
        @RealObject WebView page;
        /**
         * Empty until a load succeeds, so the content height starts at 0.
         */
        List<String> lines = Collections.emptyList();

        @Implementation
        protected void loadUrl(String url) {
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Every tag becomes a newline, and splitting on newlines with any surrounding
                // whitespace merges runs of them. The price page therefore yields "Price list",
                // "Tea 3" and "Cake 5": 3 lines, or 120 px.
                lines = Arrays.asList(html.replaceAll("<[^>]*>", "\n").trim().split("\\s*\n\\s*"));
                // Only a successful fetch reports the page as finished. After a failure the lines
                // are empty and no callback fires. super.loadUrl runs in both cases, so
                // getLastLoadedUrl still records the URL.
                performSuccessfulPageLoadClientCallbacks();
            } catch (Exception e) {
                lines = Collections.emptyList();
            }
            super.loadUrl(url);
        }

        @Implementation
        protected int getContentHeight() {
            return lines.size() * 40;
        }

        @Implementation
        protected void onMeasure(int width, int height) {
            // An unspecified width becomes 480 and an unspecified height becomes the content
            // height. Measuring the price page without limits therefore gives 480 × 120, the media
            // box the export test expects.
            ReflectionHelpers.callInstanceMethod(View.class, page, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.MeasureSpec.getMode(width) == View.MeasureSpec.UNSPECIFIED ? 480 : View.MeasureSpec.getSize(width)),
                    ClassParameter.from(int.class, View.MeasureSpec.getMode(height) == View.MeasureSpec.UNSPECIFIED ? getContentHeight() : View.MeasureSpec.getSize(height)));
        }

        @Implementation
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            Paint ink = new Paint();
            ink.setTextSize(24);
            for (int i = 0; i < lines.size(); i++) {
                // At text size 24, a baseline of 40i+30 keeps line i inside the band from 40i to
                // 40i+40. The first line falls within y 0–40, the region the export test scans.
                canvas.drawText(lines.get(i), 10, 40 * i + 30, ink);
            }
        }
    }

    static HttpServer site;

    /** A web site on this machine with one page. */
    @BeforeClass
    public static void startSite() throws Exception {
        // Port 0 lets the system pick a free port, which host() reads back after the server
        // starts.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/prices", x -> {
            byte[] page = "<html><body><h1>Price list</h1><p>Tea 3</p><p>Cake 5</p></body></html>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        site.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop(0);
    }

    static String host() {
        return "127.0.0.1:" + site.getAddress().getPort();
    }

    static Web2PdfMainActivity web2pdf() throws Exception {
        Activity home = PdfListTest.home();
        home.findViewById(R.id.btn_web2pdf).performClick();
        // Clicking the tile starts Web2PDF, and AppRun.next waits up to 5000 ms for that activity.
        return (Web2PdfMainActivity) AppRun.next(home, 5000);
    }

    static void go(Web2PdfMainActivity w, String typed) {
        TextView url = (TextView) w.findViewById(R.id.TextURL);
        url.setText(typed);
        // Sends the keyboard's Go action, which submits the typed text as a URL.
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void typedUrlIsLoadedAndExportedAsOnePagePdfOpenedInTheEditor() throws Exception {
        Web2PdfMainActivity w = web2pdf();
        go(w, " " + host() + "/pri ces ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://" + host() + "/prices", shadowOf(w.webView).getLastLoadedUrl());
        // The loading dialog must already be hidden, because the shadow's finished callback ran
        // during idle().
        assertFalse(w.loadingDialog.isShowing());
        PdfEditorTest.choose(w, R.id.action_export_pdf);
        Activity list = AppRun.next(w, 10000);
        // Export first opens the PDF list, which then opens the editor on the new file.
        PDFEditingActivity ed = (PDFEditingActivity) AppRun.next(list, 5000);
        String name = ed.getIntent().getStringExtra("fileName");
        // The file name must be "web2pdf_" followed by exactly 12 digits.
        assertTrue(name, name.matches("web2pdf_\\d{12}\\.pdf"));
        assertEquals(ed.getString(R.string.action_export_pdf_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(new PdfRowItemListService(ed).findPdfFileInfoByName(name));
        // The export also writes a .jpg with the PDF's base name into the same folder.
        assertTrue(new File(StorageUtil.buildTypePath(222) + name.replace(".pdf", ".jpg")).exists());
        try (PDDocument pdf = Loader.loadPDF(new File(StorageUtil.buildTypePath(222) + name))) {
            assertEquals(1, pdf.getNumberOfPages());
            PDPage page = pdf.getPage(0);
            assertEquals(480, page.getMediaBox().getWidth(), 0.1);
            assertEquals(120, page.getMediaBox().getHeight(), 0.1);
            PDImageXObject shot = (PDImageXObject) page.getResources().getXObject(page.getResources().getXObjectNames().iterator().next());
            assertEquals(480, shot.getWidth());
            int dark = 0; // the page's first line, drawn in black
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 40; y++) {
                    // Masking with 0xFF keeps the blue channel, and values below 128 count as
                    // dark. More than 50 dark pixels in the 200 × 40 corner means the black first
                    // line was captured.
                    dark += (shot.getImage().getRGB(x, y) & 0xFF) < 128 ? 1 : 0;
                }
            }
            assertTrue(dark > 50);
        }
    }

    @Test
    public void badUrlIsRefusedAndNothingLoadedCannotBeExported() throws Exception {
        Web2PdfMainActivity w = web2pdf();
        go(w, "not a url");
        // A bad URL brings up the incorrect-URL dialog, and the WebView is never asked to load
        // anything.
        assertEquals(w.getString(R.string.web2pdf_incorrect_url_dialog_title), shadowOf(AppRun.dialog()).getTitle());
        assertNull(shadowOf(w.webView).getLastLoadedUrl());
        AppRun.dialog().dismiss();
        PdfEditorTest.choose(w, R.id.action_export_pdf);
        // Exporting with no page loaded shows the Web2PDF dialog instead. convertDialog stays
        // null, so no conversion begins.
        assertEquals(w.getString(R.string.web2pdf_dialog_title), shadowOf(AppRun.dialog()).getTitle());
        assertNull(w.convertDialog);
    }

    @Test
    public void urlSharedFromAnotherAppIsLoaded() throws Exception {
        Activity home = PdfListTest.home();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, host() + "/prices");
        ResolveInfo r = home.getPackageManager().resolveActivity(share, 0);
        Web2PdfMainActivity w = (Web2PdfMainActivity) AppRun.start(share.setClassName(home, r.activityInfo.name));
        assertEquals("http://" + host() + "/prices", shadowOf(w.webView).getLastLoadedUrl());
    }
}
