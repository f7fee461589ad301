/*
 * Builds a PDF on a background thread, with one centred page for each image file that exists and a
 * fixed outline. It reports success and the output path to a PdfCreateListener on the UI thread.
 * doInBackground runs createPdf, which picks the output path, fills the pages through addImagePage
 * and, when no save directory was given, saves a JPEG thumbnail of the first page through
 * renderThumbnail; onPostExecute then passes the Boolean to notifyResult. The pdfDocument field is
 * created inside createPdf and shared by both helpers, so they work only while createPdf runs.
 * setListener must be called before the task executes.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;

import java.io.File;
import java.util.ArrayList;

public class PdfCreateTask extends AsyncTask {
    private float pageHeight;
    private String emptyText = "";
    /**
     * Set by createPdf and reported to the listener even when creation failed.
     */
    private String tempFilePath;
    private Document pdfDocument = null;
    private PdfCreateListener listener;
    private String cachePath;
    private float pageWidth;
    private int pageCount = 0;
    private boolean enabled = false;
    /**
     * Only the first constructor sets this; when it is null or empty, the PDF goes to
     * StorageUtil.buildTypePath(222) and a thumbnail is also saved.
     */
    private String saveDir = null;
    /**
     * True for the two shorter constructors; it controls the height-shrinking loop in
     * addImagePage.
     */
    boolean shrinkToFit;
    String fileName;
    String prefix = "";

    String sampleImagePath = "/s1.jpg";

    /**
     * Raw list whose elements createPdf casts to String; paths to missing files are skipped.
     */
    ArrayList imagePaths = new ArrayList();

    /**
     * Same page size and shrink setting as the next constructor, plus an output directory, which
     * also turns off the thumbnail.
     */
    public PdfCreateTask(Context context, String fileName, String saveDir, ArrayList imagePaths, Boolean enabled) {
        this.saveDir = saveDir;
        initFields(context, fileName, imagePaths, enabled, 595.2756f, 841.8898f, true);
    }

    public PdfCreateTask(Context context, String fileName, ArrayList imagePaths, Boolean enabled) {
        initFields(context, fileName, imagePaths, enabled, 595.2756f, 841.8898f, true);
    }

    /**
     * Leaves saveDir null, so output goes to the default directory and a thumbnail is saved.
     */
    public PdfCreateTask(Context context,
            String fileName, ArrayList imagePaths, Boolean enabled,
            float pageWidth, float pageHeight, boolean shrinkToFit) {
        initFields(context, fileName, imagePaths, enabled, pageWidth, pageHeight, shrinkToFit);
    }

    /**
     * Puts one image on the page at the given index. It reads the image's pixel size, scales it to
     * the page width, optionally shrinks it, and centres it with a Matrix built from the final
     * size and offsets. pdfDocument must already be set by createPdf.
     */
    private void addImagePage(int index, float width, float height, String path) {
        Page p = pdfDocument.a(index, width, height);
        com.radaee.pdf.k img = p.a(pdfDocument.e(path));
        PageContent pageContent = new PageContent();

        pageContent.a();
        pageContent.c();

        BitmapFactory.Options imageBounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, so no bitmap is allocated even for
        // large photos.
        imageBounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, imageBounds);
        float imageHeight = imageBounds.outHeight;
        float imageWidth = imageBounds.outWidth;
         
        // For example, a 1000 by 2000 image on a 595.2756-wide page gives zoomRatio 0.5953 and
        // predictedHeight 1190.55, which is taller than an 841.8898-high page when shrinkToFit is
        // off.
        float zoomRatio = width / imageWidth;// default: fit to width
        float predictedHeight = imageHeight * zoomRatio;
        float predictedWidth = imageWidth * zoomRatio;
 
        if (shrinkToFit) {
            float scale = 1.0f;
            // Continuing the example, 1190.55 becomes 1071.5 at scale 0.9, 952.4 at 0.8, 833.4 at
            // 0.7 and 714.3 at 0.6, where the loop stops with a width of 357.2. The centring
            // offsets below are then x 119.06 and y 63.8. The 750 limit is fixed and does not
            // depend on the page height passed in.
            while (predictedHeight > 750.0f && scale > 0.15f) { // shrink in 10% steps until the height is at most 750 or the scale is 0.1
                scale -= 0.1f;
                predictedHeight = imageHeight * zoomRatio * scale;
                predictedWidth = imageWidth * zoomRatio * scale;
            }
        }

        // centre the image on the page
        Matrix m = new Matrix(predictedWidth, predictedHeight,
                (width / 2 - predictedWidth / 2),
                (height / 2 - predictedHeight / 2));
          
        pageContent.a(m);
        m.a();
        pageContent.a(img);
        pageContent.d();
        pageContent.c();
        p.a(pageContent);
        pageContent.b();
        p.a();
    }

    /**
     * Shared by all three constructors; saveDir is the only field set outside it.
     */
    private void initFields(Context context,
            String fileName, ArrayList imagePaths, Boolean enabled,
            float pageWidth, float pageHeight, boolean shrinkToFit) {
        this.fileName = fileName;
        this.enabled = enabled;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.shrinkToFit = shrinkToFit;
        this.imagePaths = imagePaths;
    }

    /**
     * Renders the first page into a square THUMBNAIL_SIZE bitmap, saves it as a JPEG under
     * StorageUtil.buildTypePath(222) and returns it. pdfFileName must have at least four
     * characters, or substring throws before the try block; for example, "report.pdf" is saved as
     * "report.jpg".
     */
    public Bitmap renderThumbnail(String pdfFileName) {

        // strip the four-character extension
        String thumbnailName = pdfFileName.substring(0,
                pdfFileName.length() - 4);

        final Page page = pdfDocument.a(0);
        final float width = pdfDocument.b(0);
        final float height = pdfDocument.c(0);

        final int bmp_width = AppConstants.THUMBNAIL_SIZE;
        final int bmp_height = AppConstants.THUMBNAIL_SIZE;

        Bitmap bmp = null;

        try {
            bmp = Bitmap.createBitmap(bmp_width, bmp_height,
                    Bitmap.Config.ARGB_8888);

            // set background color :: light gray
            bmp.eraseColor(0xffcccccc);

            float scale_x = bmp_width / width;
            float scale_y = bmp_height / height;
            // Takes the smaller factor so that the whole page fits. If THUMBNAIL_SIZE were 200, a
            // 595.28 by 841.89 page gives 0.336 and 0.238, so 0.238 is used: the page fills 141 by
            // 200 pixels with 29 pixels of grey on each side.
            float scale = scale_x > scale_y ? scale_y : scale_x;
            // When page.a(bmp) returns true the bitmap is kept as it is; only otherwise is the
            // white page rectangle drawn and the page rendered with the matrix below.
            if (page.a(bmp)) {
            } else {
                Canvas can = new Canvas(bmp);
                Paint paint = new Paint();
                paint.setARGB(255, 255, 255, 255);

                can.drawRect((bmp_width - width * scale) / 2,
                        (bmp_height - height * scale) / 2,
                        (bmp_width + width * scale) / 2,
                        (bmp_height + height * scale) / 2, paint);

                // The vertical factor is negated and offset from the rectangle's bottom edge, so
                // the matrix covers the same area as the white rectangle drawn above.
                Matrix m = new Matrix(scale, -scale,
                        (bmp_width - width * scale) / 2, (bmp_height + height
                                * scale) / 2);

                page.a(bmp, m);
                m.a();
                // If page.c() returns false, the bitmap is recycled and set to null, so no JPEG is
                // written and null is returned.
                if (page.c()) {
                } else {
                    bmp.recycle();
                    bmp = null;
                }
            }
        } catch (Exception e) {
        }
        // Runs whether or not rendering threw, because exceptions are swallowed above.
        if (page != null) {
            page.a();
        }

        // A bitmap created before an exception is still saved.
        if (bmp != null) {
            BitmapUtil.saveJpeg(
                    bmp,
                    StorageUtil.buildTypePath(222),
                    thumbnailName + ".jpg");
        }

        return bmp;
    }

    /**
     * Builds the PDF from the image paths, one page per existing image.
     */
    protected Boolean createPdf(Object... params) {

        // Stays false unless every step up to the thumbnail finishes without an exception.
        boolean boolReturn = false;

        // prepare the file to save the pdf

        if (saveDir != null && !saveDir.equals("")) {
            // A separator is added only for an explicit save directory; the default type path is
            // joined to the file name with nothing between them.
            tempFilePath = this.saveDir + File.separator + this.fileName;
        } else {
            tempFilePath = StorageUtil.buildTypePath(222) + this.fileName;
        }
        Logger.logDebugWithTag("BizProductivityTools",
                "HandleCreatePDFTask: temp_file_name :" + tempFilePath);

        cachePath = Global.o + "/temp.dat";
        Logger.logDebugWithTag("BizProductivityTools",
                "HandleCreatePDFTask: file_cache :" + cachePath);

        pdfDocument = new Document();
        try {

            pdfDocument.a(tempFilePath);
            pdfDocument.b(cachePath);

            int curPage = 0;
            for (Object obj : imagePaths) {
                String imagePath = (String) obj;
                Logger.logDebugWithTag("BizProductivityTools",
                        "Adding ImagePage: " + imagePath);

                // check the file is available
                File fileTemp = new File(imagePath);
                // curPage advances only when a page was added, so skipped paths leave no gaps: for
                // the paths a, missing, b the pages are 0 and 1.
                if (fileTemp != null && fileTemp.exists()) {
                    addImagePage(curPage, pageWidth, pageHeight, imagePath);
                    curPage++;
                }
            }

            // prepare the bookmark
            float page_height = pdfDocument.c(0);

            pdfDocument.a("Root", 0, page_height);
            com.radaee.pdf.e outline = pdfDocument.d();
            // Outline positions come from the first page's height: on an 841.8898-high page,
            // Child1 sits at 701.57 (five sixths) and Child2 at 420.94 (half).
            float page_height2 = page_height / 2;
            float page_height3 = page_height * 5 / 6;
            outline.b("Child1", 0, page_height3);
            outline.a().a("Child2", 0, page_height2);

            // A thumbnail is made only when the PDF went to the default directory, which is the
            // same buildTypePath(222) directory where the thumbnail is saved.
            if (saveDir == null || saveDir.equals("")) {
                renderThumbnail(this.fileName);
            }

            boolReturn = true;

        } catch (Exception e) {
            // Any failure, including one in renderThumbnail, is only logged, and the method then
            // returns false.
            Logger.logInfoWithTag("BizProductivityTools",
                    "error. [" + e.getMessage() + "]");
        }
        // These two calls run on both the success and the failure path.
        pdfDocument.f();
        pdfDocument.b();

        return boolReturn;
    }

    public void setListener(PdfCreateListener listener) {
        this.listener = listener;
    }

    /**
     * Requires setListener to have been called first; tempFilePath is passed even when result is
     * false.
     */
    protected void notifyResult(Boolean result) {
        Logger.logDebugWithTag("BizProductivityTools",
                "create-PDF Thread succeeded:: " + result);
        listener.onPdfCreated(result, tempFilePath);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return createPdf(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread, so the listener is called there.
        notifyResult((Boolean) result);
    }
}
