/*
 * Sends the open PDF document as a fax from a screen that shows it in a CustomPDFReader. onCreate
 * loads the account settings, stops with a dialog if no fax number is set, imports a document
 * shared from outside the app when there is one, and opens the working copy in tempDir. The send
 * menu action checks the quotas for type C accounts, cleans and checks the destination number and
 * the network, and then calls sendFax, which starts either a message-PDF task or an
 * image-generation task. exportPagesToImages, processPage, startUploadTasks, putResultEntry and
 * submitSendFax hold the per-page work, the parallel uploads and the final request. They share
 * selectedImagePaths, imageCount, resultMap and sendGroupId, so sendFax must run first: it creates
 * resultMap and sets the group id that later results are checked against.
 */
package com.obmemex.bizproductivitytool.efax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TnCActivity;
import com.obmemex.bizproductivitytool.prefs.PreferenceStore;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.pdf.CustomPDFReader;
import com.obmemex.bizproductivitytool.pdf.PdfReaderCallback;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.util.AppConfig;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.HttpRequestClient;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Quota;
import javax.mail.Session;
import javax.mail.Store;

public class EFaxSendActivity extends SherlockActivity implements
        PdfReaderCallback {
    private com.radaee.util.n pdfLicense        = null;
    /**
     * Set to the activity itself when the object is built, so it can be used for dialogs and
     * content queries before onCreate runs.
     */
    private Context            context          = this;
    private RelativeLayout     rootLayout;
    private ActionBar          actionBar;
    /**
     * Found in the inflated layout in onCreate and set to null by releaseResources, so any code
     * that may run after destroy must check it for null.
     */
    CustomPDFReader            pdfReader        = null;
    private EditText           toEditText       = null;
    private EditText           messageEditText  = null;
    private Button             contactButton    = null;

    private TextView           filenameTextView = null;
    Document                   pdfDocument      = null;
    /**
     * Becomes true only when openPdfDocument has handed the document to the reader. It controls
     * whether the send menu and the page label appear, and releaseResources clears it.
     */
    private boolean            isDocOpened      = false;
    /**
     * Ends with a separator, so a bare file name can be added straight on, as filePath does.
     */
    String                     tempDir          = "";
    /**
     * Read from the CALL extra; set to Browse after a document from outside the app is imported.
     */
    private String             callSource       = "";
    /**
     * Holds the bare name of the document in tempDir, not its path. It comes from the fileName
     * extra or from the imported file.
     */
    private String             pendingFileName  = null;
    /**
     * These codes are returned by submitSendFax and also serve as dialog ids in onCreateDialog.
     * RESULT_UNKNOWN has no case there, so asking for it gives a null dialog.
     */
    private final int          RESULT_SUCCESS   = 1505;
    private final int          RESULT_FAILED    = 1506;
    private final int          RESULT_UNKNOWN   = 1512;
    private final int          RESULT_FULL      = 1513;

    @SuppressWarnings("unused")
    private final int          REQUEST_CODE_DIALOG   = 1509;
    /**
     * Matched in onActivityResult to put the picked contact's number into the To field.
     */
    private final int          REQUEST_CODE_CONTACT  = 1510;
    private final int          REQUEST_CODE_PICK     = 1511;

    /**
     * Set to the last item of the inflated menu, and only while a document is open.
     */
    private MenuItem            sentMenuItem;

    /**
     * Created in openCreatedDoc2 when a document opens, and dismissed in openPdfDocument.
     */
    SavingProgressHelper       pdfHelper;
    /**
     * The login, password, fax number and fax type are loaded by loadAccountSettings and later put
     * into the send request header.
     */
    String                     userLoginId           = null;
    String                     password              = null;
    String                     efaxNumber            = null;
    PreferenceStore            accountSettings       = null;
    PdfRowItemListService      dbHelper;
    /**
     * Taken from the imagePaths extra in onCreate.
     */
    List                       imagePaths            = null;
    /**
     * Paths of the JPEGs to upload, in page order. exportPagesToImages adds to this list, and
     * startUploadTasks uses each entry's position as its result key.
     */
    List                       selectedImagePaths    = new ArrayList();
    /**
     * Set back to false at the start of each sendFax.
     */
    boolean                    isSending             = false;

    /**
     * Counter behind nextJobIndex. sendFax resets it to 0, so the first index after a reset is 1.
     */
    private int                jobCounter            = 0;
    /**
     * Set by startUploadTasks to the number of uploads started. submitSendFax reads the result
     * keys from 0 to imageCount - 1.
     */
    int                        imageCount            = 0;
    /**
     * Created on first use with three threads and reused for later sends; releaseResources shuts
     * it down.
     */
    private ExecutorService    uploadExecutor        = null;
    /**
     * Maps each upload's index to the path the upload returned for the current send. sendFax
     * replaces it with an empty map each time.
     */
    HashMap                    resultMap             = null;
    /**
     * Id of the current send, taken from the clock in milliseconds. putResultEntry and
     * submitSendFax ignore calls that carry any other id, so results from an earlier send cannot
     * mix into a new one.
     */
    String                     sendGroupId;

    /**
     * All three stay -1 until checkFaxQuota reads an IMAP quota. The server values are stored
     * divided by 1000 and rounded to one decimal.
     */
    private double             quotaLimit            = -1;
    private double             quotaUsage            = -1;
    int                        quotaPercent          = -1;

    String                     efaxType;
    /**
     * Spinner for a send; startUploadTasks closes it when there is nothing to upload.
     */
    ProgressDialog 			   progressDialog;

    /**
     * Used in the cover-page stamp text that processPage builds.
     */
    int pageCount 				= 0;
    /**
     * Switches drawPageStamp and processPage between the wide cover-page stamp and the numbered
     * page stamp.
     */
    boolean isCoverPage 		= false;

    String fileName1;
    String fileName2;
    /**
     * IMAP hosts split from the mailbox server setting; both hold the same host when the setting
     * names only one.
     */
    String host1;
    String host2;
    /**
     * Full path of the opened document, made of tempDir and pendingFileName.
     */
    String filePath;

    /**
     * Limits stored as strings. They are parsed with Integer.parseInt on every send by a type C
     * account and also placed into the quota dialogs.
     */
    private String           dailyQuota;
    private String           monthlyQuota;

    /**
     * Only landscape images are rotated, judged by the EXIF width and height, and the result is
     * written to newFileName in the image's folder. Portrait images, and any failure to read EXIF,
     * return the input path unchanged.
     */
    private String rotateImageFile(String filePath, String newFileName) {
        // Default rotation is 90 degrees; it becomes 270 below when the EXIF orientation is 270 or
        // 180.
        int rotate = 90;

        try {

            File imageFile = new File(filePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

            // getAttribute returns null when a tag is missing. trim or parseInt then throws, and
            // the catch below returns the path unchanged.
            width = width.trim();
            height = height.trim();

            int _width = Integer.parseInt(width);
            int _height = Integer.parseInt(height);

            // For example, an EXIF size of 3264x2448 is wider than tall, so the image is rotated,
            // while 2448x3264 returns at once.
            if (_width > _height) {
                Logger.logDebug("FILE IS HORIZONTAL, NEED ROTATE");

                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Only these two orientation values choose 270; any other value, including
                // undefined, keeps 90.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270
                        || orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotate = 270;
                }

            } else {
                Logger.logDebug("FILE IS VERTICLE, NO NEED ROTATE");
                return imageFile.getAbsolutePath();
            }

        } catch (Exception e) {
            Logger.logDebug("exif reading failed");
            return filePath;
        }

        boolean success = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The rotated copy is written next to the source file, so newFileName must be a bare name,
        // not a path.
        File rotatedFile = new File(new File(filePath).getParentFile(), newFileName);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        // On OutOfMemoryError the decode is retried with the sample size doubled each time (1, 2,
        // 4 and so on), and each step halves both sides. Any other exception ends the loop with
        // success still false.
        int sampleSize = 1;
        while (!success) {
            try {
                options.inSampleSize = sampleSize;

                FileInputStream localInputStream = new FileInputStream(filePath);
                Bitmap original;
                try {
                    original = BitmapFactory.decodeStream(localInputStream, null, options);
                } finally {
                    StorageUtil.closeQuietly(localInputStream);
                }

                int width = original.getWidth();
                int height = original.getHeight();
                Logger.logDebug("Original Width: " + width + " height: " + height
                        + " sampleSize: " + sampleSize);

                // Applying a 90 or 270 degree matrix swaps the sides, so a 4000x3000 decode
                // becomes 3000x4000; the true flag filters the pixels while scaling.
                Bitmap bmp2Rotate = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);

                OutputStream out = new FileOutputStream(rotatedFile);
                try {
                    bmp2Rotate.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } finally {
                    StorageUtil.closeQuietly(out);
                }
                // Both bitmaps are recycled once the file is written, which frees their pixel
                // memory before the next step.
                original.recycle();
                bmp2Rotate.recycle();
                success = true;
            } catch (OutOfMemoryError e) {
                Logger.logDebug("OutOfMemoryError in sampleSize: " + sampleSize);
                sampleSize *= 2;
                Logger.logDebug("OutOfMemoryError in sampleSize increased to: " + sampleSize);
                continue;
            } catch (Exception e) {
                Logger.logDebug("Exception: " + e.getLocalizedMessage());
                break;
            }
        }
        // The method returns either the rotated copy or the input path untouched, never null.
        if (success) {
            Logger.logDebug("Successfully rotate the image, " + rotatedFile.getAbsolutePath());
            filePath = rotatedFile.getAbsolutePath();
        } else {
            Logger.logDebug("Fail rotate the image, " + rotatedFile.getAbsolutePath());
        }

        return filePath;

    }

    /**
     * Copies the bitmap onto a new ARGB canvas, paints a white box centred on the bottom edge, and
     * writes stampString inside it in 10 px bold black. It then saves the result as JPEG over
     * filePath. The copy is recycled here, but the input bitmap is not.
     */
    private void drawPageStamp(Bitmap originalImage, String stampString, String filePath) {
        // Transparent type of bitmap
        Bitmap newBM = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Get canvas place it on bitmap
        Canvas canvas = new Canvas(newBM);

        // Set properties of paint to draw bitmap
        Paint bmPaint = new Paint();
        bmPaint.setDither(true);
        bmPaint.setFilterBitmap(true);

        // Creates a rect, draw original bitmap the rect put this rect into
        // canvas
        Rect src = new Rect(0, 0, originalImage.getWidth(), originalImage.getHeight());
        // src and dst both cover the whole image, so the copy is one to one with no scaling.
        Rect dst = new Rect(0, 0, originalImage.getWidth(), originalImage.getHeight());
        canvas.drawBitmap(originalImage, src, dst, bmPaint);

        // Set position for the text
        int xPos = originalImage.getWidth();
        int yPos = 0;

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // The cover box is 180 px wide and the box for other pages is 80 px. Both run from 30 px
        // above the bottom edge down to the edge and are clamped to the image when it is small.
        // For example, a 1024x1448 page gives 472 to 552 across and 1418 to 1448 down, or 422 to
        // 602 across on a cover page.
        if (isCoverPage) {
            // Set the position of the white rectangle
            left = originalImage.getWidth() / 2 - 90 > 0 ? originalImage.getWidth() / 2 - 90
                    : 0;
            top = originalImage.getHeight() - 30 > 0 ? originalImage.getHeight() - 30 : 0;
            right = originalImage.getWidth() / 2 + 90 <= originalImage.getWidth() ? originalImage
                    .getWidth() / 2 + 90 : xPos;
            // The bottom edge is the full height whenever the height is more than 10, and 0
            // otherwise.
            bottom = originalImage.getHeight() - 10 > 0 ? originalImage.getHeight() : 0;
        } else {
            // Set the position of the white rectangle
            left = originalImage.getWidth() / 2 - 40 > 0 ? originalImage.getWidth() / 2 - 40
                    : 0;
            top = originalImage.getHeight() - 30 > 0 ? originalImage.getHeight() - 30 : 0;
            right = originalImage.getWidth() / 2 + 40 <= originalImage.getWidth() ? originalImage
                    .getWidth() / 2 + 40 : xPos;
            bottom = originalImage.getHeight() - 10 > 0 ? originalImage.getHeight() : 0;
        }

        RectF r = new RectF(left, top, right, bottom);

        // Set a rect for white color
        Paint paint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);

        Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        // Configure Settings text on new canvas
        painter.setTextSize(10);
        painter.setTypeface(Typeface.DEFAULT_BOLD);
        painter.setColor(Color.BLACK);

        // The text starts 5 px inside the box's left edge, with its baseline 15 px above the
        // bottom. For the 1024x1448 example that is x 477 and y 1433, or x 427 on a cover page.
        if (isCoverPage) {
            xPos = originalImage.getWidth() / 2 - 85 > 0 ? originalImage.getWidth() / 2 - 85 : 0;
            yPos = originalImage.getHeight() - 15 > 0 ? originalImage.getHeight() - 15 : 0;
        } else {
            xPos = originalImage.getWidth() / 2 - 35 > 0 ? originalImage.getWidth() / 2 - 35 : 0;
            yPos = originalImage.getHeight() - 15 > 0 ? originalImage.getHeight() - 15 : 0;
        }

        // Drawing a text onto canvas
        canvas.drawText(String.valueOf(stampString), xPos, yPos, painter);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        FileOutputStream fout = null;
        try {
            // The stamped image overwrites the source file. If the file cannot be opened, the
            // error is only logged and the file stays as it was.
            fout = new FileOutputStream(new File(filePath));

            newBM.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        } catch (FileNotFoundException e) {
            Logger.logDebug(" createDrawablePage filePath [" + filePath + "] file not found error");
        } finally {
            StorageUtil.closeQuietly(fout);
            // The copy is recycled whether or not the write succeeded.
            if (newBM != null) {
                newBM.recycle();
                newBM = null;
            }
        }
    }

    /**
     * submitSendFax posts this to the UI thread at the start of a send whose group id matches.
     */
    private Runnable resultRunnable = new SendingPromptRunnable(EFaxSendActivity.this);
    
    /**
     * Of the PdfReaderCallback methods below, only onPageChanged has a body, so every other reader
     * event has no effect on this screen.
     */
    @Override
    public void onAnnotationChanged(com.radaee.a.c annot, com.radaee.pdf.g action) {

    }

    @Override
    public void onPathChanged(String path) {
    }

    @Override
    public void onItemRemoved(String path) {
    }

    @Override
    public void onNoteChanged(String notes) {
    }

    @Override
    public void onNameChanged(String name) {
    }

    /**
     * Refreshes the file-name label to show the new page position.
     */
    @Override
    public void onPageChanged(int pageNo) {
        Logger.logWarningWithTag("BizProductivityTools", "OnPageChanged()");
        updatePageLabel();
    }

    @Override
    public void onValueChanged(String value) {
    }

    @Override
    public void onPageRemoved(int pageNo) {
    }

    @Override
    public void onSelectionChanged(int[] index, String text) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onEditEnded() {
    }

    @Override
    public void onMarkingFinished() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPageIndexUpdated(int targetPageIndex) {

    }

    /**
     * Updates label with current page number
     */
    public void updatePageLabel() {
        // Before a document is open there is no page data, so the label is left alone.
        if (isDocOpened) {
            // Builds a suffix such as (3/12) from the reader's current page and page total.
            String currentPageNum = "(" + pdfReader.getPageCurrent() + "/" + pdfReader.getPageNumber() + ")";
            String fileName = pendingFileName;
                
            // Names whose lowercased width measures 205 or more are shortened; the lowercase form
            // is used only for measuring.
            int pendingFileNameWidth = BitmapUtil.measureTextWidth(fileName.trim().toLowerCase());
            int fakeSentWidth_44 = 205;
                
            if (pendingFileNameWidth >= fakeSentWidth_44) {
                // The name is cut at its last dot, kept to at most 18 characters, and ends with
                // ....pdf. For example, quarterly_sales_report_final.pdf becomes
                // quarterly_sales_re....pdf.
                String tempStr = fileName.substring(0, fileName.lastIndexOf("."));
                    
                if (tempStr.length() >= 18) {
                    tempStr = tempStr.substring(0, 18);
                }
                    
                fileName = tempStr + "..." + ".pdf";
                BitmapUtil.measureTextWidth(fileName.trim().toLowerCase());
            }
                
            filenameTextView.setText("Document : " + fileName + currentPageNum);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Looks up the file path column for the returned URI and inserts that image into the
            // open document at the orientation read from the provider. A result with any row count
            // other than one is dropped.
            case 777:

                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();

                    String[] filePathColumn = {
                            MediaStore.Files.FileColumns.DATA
                    };

                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor.getCount() != 1) {
                        Logger.logDebugWithTag("BizProductivityTools", "cursor.getCount() != 1");
                        cursor.close();
                    } else {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        cursor.close();

                        // A second query reads the orientation column, and only the first column
                        // of its first row is used.
                        Cursor cursor1 = context.getContentResolver()
                                .query(uri, new String[] {
                                    "orientation"
                                }, null, null, null);
                        cursor1.moveToFirst();
                        int mImageOrientation = cursor1.getInt(0);

                        pdfReader.insertImage(filePath, mImageOrientation);

                        cursor1.close();
                    }

                }
                break;

            case REQUEST_CODE_CONTACT:

                // Both branches put the picked number into the To field and replace any text
                // already there. A null data intent leaves the field as it is.
                if (data != null) {
                    String contactNumber = data.getStringExtra("CONTACT_RESULT_NUMBER");
                    if (toEditText.getText().toString().equals("") || toEditText.getText() == null
                            || toEditText.getText().toString().length() == 0) {
                        toEditText.setText(contactNumber);
                    } else {
                        toEditText.setText(contactNumber);
                    }
                }

                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Every view id falls to default and calls onRefresh, which has an empty body.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                onRefresh();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceInfo.isSdkUnrestricted(this)) Global.a = false;
        Global.a(this);

        dbHelper = new PdfRowItemListService(this);
        // default action bar layout
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // The loading layout stays on screen until openPdfDocument swaps in rootLayout, which is
        // inflated below but not yet attached.
        setContentView(R.layout.layout_loading);

        setTitle(getString(R.string.title_activity_send_efax));
        // set Context in StorageUtils
        StorageUtil.setAppContext(context);
        // initialize pdf document path
        tempDir = StorageUtil.getEfaxRootPath() + File.separator + "temp" + File.separator;
        pdfDocument = new Document();

        rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_efax_pdf_sent, null);

        pdfReader = (CustomPDFReader) rootLayout.findViewById(R.id.mainView);
        toEditText = (EditText) rootLayout.findViewById(R.id.efax_to_et);
        contactButton = (Button) rootLayout.findViewById(R.id.efax_contact_btn);
        contactButton.setOnClickListener(createContactClickListener());
        messageEditText = (EditText) rootLayout.findViewById(R.id.efax_message_et);
        filenameTextView = (TextView) rootLayout.findViewById(R.id.efax_sent_filename_tv);

        // Must run before the check below, which reads efaxNumber.
        loadAccountSettings();

        if (efaxNumber == null || efaxNumber.equals("")) {
            // The dialog's OK closes the screen.
            showFaxDisabledTitleDialog();
            return;
        } else if (isFirstLaunch()) {
            Intent intent = new Intent(getApplicationContext(), TnCActivity.class);
            startActivityForResult(intent, 0);
        }

        Intent intent = getIntent();
        // The fileName extra names the document looked up in tempDir; the import branch below can
        // replace it.
        pendingFileName = getIntent().getStringExtra("fileName");
        imagePaths = getIntent().getStringArrayListExtra("imagePaths");
        if (intent != null) {
            callSource = intent.getStringExtra("CALL");

            // Check intent is coming from open with external
            // handle
            if (callSource == null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                // A document is imported only when the intent is a view intent with no CALL extra
                // and its path lies outside the app's own data folder. A content URI is first
                // copied to the cache, while a file URI is used by its path.
                if (uri != null && uri.getPath() != null
                        && !isInsideAppDataDir(new File(uri.getPath()))) {
                    String data = "content".equals(uri.getScheme()) ? copyToCache(uri) : uri.getPath();
                    // If the copy fails, the activity ends.
                    if (data == null) {
                        finish();
                        return;
                    }

                    // The name is the last path segment. If the database already holds a file with
                    // that name, renameFileIfExistence supplies a new one so the stored copy does
                    // not replace the other.
                    String fileName = data.substring(data.lastIndexOf("/") + 1);
                    PdfRowItemListService pdfRowItemListService = new PdfRowItemListService(
                            EFaxSendActivity.this);
                    if (pdfRowItemListService.findPdfFileInfoByName(fileName) != null) {
                        fileName = pdfRowItemListService.renameFileIfExistence(fileName);
                    }

                    // The document is copied into the folder from buildTypePath, a gray first-page
                    // image is rendered, and the file is recorded in the database before the image
                    // and temp folders are emptied.
                    String dirPath = StorageUtil.buildTypePath(222) + fileName;

                    File dirFile = new File(dirPath);
                    File dataFile = new File(data);
                    StorageUtil.copyRecursively(dataFile, dirFile);

                    BitmapUtil.renderPdfFirstPageGray(fileName);

                    pdfRowItemListService.savePdfFile(fileName, 0);
                    // create image directory to store images
                    dirPath = StorageUtil.getEfaxRootPath() + "/image";
                    // clear current contain
                    StorageUtil.deletePath(dirPath);
                    // creating storage directory
                    if (StorageUtil.isStorageMounted()) {
                        StorageUtil.createDirectories(dirPath);
                    }

                    // clear current contain
                    StorageUtil.clearDirectory(new File(tempDir));
                    // creating storage directory
                    if (StorageUtil.isStorageMounted()) {
                        StorageUtil.createDirectories(tempDir);
                    }
                    // A second copy goes into the emptied tempDir, which is where filePath below
                    // points.
                    StorageUtil.copyRecursively(dataFile, new File(tempDir + fileName));

                    pendingFileName = fileName;
                    callSource = "Browse";

                }
            }

            // openFilePath opens this path through openCreatedDoc2 before the method goes on.
            filePath = tempDir + pendingFileName;

            openFilePath();
        }

        // If the document opened during the call above, isDocOpened is now true and the label
        // shows the page position; otherwise this does nothing.
        updatePageLabel();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Builds the result dialogs by id. Only the success dialog closes the screen, through
        // FinishActivityListener; the failed and full dialogs just close themselves, and any other
        // id returns null.
        Dialog resultDlg = null;
        switch (id) {
            case RESULT_SUCCESS:
                resultDlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.efax_send_fax_title)
                        .setMessage(R.string.efax_send_success)
                        .setPositiveButton(R.string.dialog_note_OK, new FinishActivityListener(EFaxSendActivity.this))
                        .create();
                break;

            case RESULT_FAILED:
                resultDlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.efax_send_fax_title)
                        .setMessage(R.string.efax_send_fail)
                        .setPositiveButton(R.string.dialog_note_OK, null)
                        .create();
                break;

            case RESULT_FULL:
                resultDlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.efax_send_fax_title)
                        .setMessage(R.string.efax_send_full)
                        .setPositiveButton(R.string.dialog_note_OK, null)
                        .create();
                break;
        }

        return resultDlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The send menu appears only once a document is open; openPdfDocument calls
        // invalidateOptionsMenu so this method runs again at that point.
        if (isDocOpened) {
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.activity_efax_pdf_sent, menu);
            sentMenuItem = menu.getItem(menu.size() - 1);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Called from onDestroy. Each resource is released and set to null, so a second call skips it.
     */
    public void releaseResources() {
        // Cleared first, so updatePageLabel and the options menu stop using the reader.
        isDocOpened = false;
        if (pdfReader != null) {
            pdfReader.release();
            pdfReader = null;
        }

        if (pdfLicense != null) {
            pdfLicense.b();
            pdfLicense = null;
        }

        if (pdfDocument != null) {
            pdfDocument.b();
            pdfDocument = null;
        }

        // shutdown lets uploads already submitted finish but accepts no new ones.
        if (uploadExecutor != null && !uploadExecutor.isShutdown()) {
            uploadExecutor.shutdown();
        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_efax_sent: {
                String destNumber = toEditText.getText().toString();
                String message = messageEditText.getText().toString();
                boolean isAvailableToFax = false;
                boolean isAvailableToFaxMonthly = false;
                Logger.logDebug("destNumber = " + destNumber + ";  message " + message);

                if (efaxNumber == null || efaxNumber.equals("")) {
                    showFaxDisabledDialog();
                    break;
                } else if (efaxType != null && efaxType.equals("C")) {
                    Logger.logDebug("efax type is C");
                    int dailyQuota = EfaxQuota.getDailyQuota(EFaxSendActivity.this);

                    Logger.logDebug("efax type is C daily quota is " + dailyQuota);

                    if (dailyQuota < Integer.parseInt(this.dailyQuota))
                        isAvailableToFax = true;

                    int monthlyQuota = EfaxQuota.getMonthlyQuota(EFaxSendActivity.this);
                    Logger.logDebug("efax type is C monthly quota is " + monthlyQuota);

                    if (monthlyQuota < Integer.parseInt(this.monthlyQuota))
                        isAvailableToFaxMonthly = true;

                } else {
                    isAvailableToFax = true;
                    isAvailableToFaxMonthly = true;
                }

                // The monthly limit is checked before the daily one, so when both are reached the
                // monthly dialog is the one shown.
                if (isAvailableToFaxMonthly) {

                    if (isAvailableToFax) {

                        if (destNumber == null || destNumber.equals("")) {
                            showNoFaxNumberDialog();
                            break;
                        } else {
                            // Input that still holds anything but digits after spaces, brackets,
                            // dashes and plus signs are removed comes back as null, and
                            // isValidFaxNumber rejects null.
                            destNumber = normalizePhoneNumber(destNumber);

                            Logger.logDebug("destNumber = " + destNumber + ";  message " + message);

                            if (isValidFaxNumber(destNumber)) {
                                checkNetworkAndSend(item, destNumber, message);
                            } else {
                                showInvalidFaxNumberDialog();

                                break;
                            }
                        }

                    } else {
                        showDailyQuotaDialog();
                        break;
                    }

                } else {
                    showMonthlyQuotaDialog();
                    break;
                }

                break;
            }
        }

        // Returns true for every item, marking each one as handled.
        return true;
    }

    /**
     * Sends at once unless the device is on a mobile network while roaming and roaming is not
     * allowed; in that case the roaming dialog asks first. With no network, only the no-connection
     * dialog appears.
     */
    private void checkNetworkAndSend(MenuItem item, String destNumber, String message) {
        if (NetworkUtils.isNetworkAvailable(EFaxSendActivity.this)) {
            if (NetworkUtils.isMobileNetwork(EFaxSendActivity.this)
                    && NetworkUtils.isRoaming(EFaxSendActivity.this)) {
                if (NetworkUtils.isRoamingAllowed(EFaxSendActivity.this)) {
                    Logger.logWarningWithTag("fax", "->send fax");
                    sendFax(item, destNumber, message);
                } else {
                    showRoamingDialog(item, destNumber, message);
                }
            } else {
                Logger.logWarningWithTag("fax", "->send fax");
                sendFax(item, destNumber, message);
            }
        } else {
            NetworkUtils.showNoConnectionDialog(EFaxSendActivity.this, null);
        }
    }

    /**
     * Records a SEND event in the EFAX category through SendMessageTask, and only when a network
     * is available. The mobile number comes from a shared preferences file and is empty when it
     * has not been stored.
     */
    final void sendFaxRecord(String destNumber, String param) {
        // insert event in cloud record
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            String myMobileNumber = this.getApplicationContext()
                    .getSharedPreferences("com.obmemex.mobile.agentphone", 0)
                    .getString("MSISDN", "");

            String mobileNumber = myMobileNumber;
            String serviceName = "MobileOffice";
            String category = "EFAX";
            String event = "SEND";
            String billingNumber = "";
            String brandid = "";

            SendMessageTask sendMessageTask = new SendMessageTask(getApplicationContext());
            sendMessageTask.execute(serviceName, category, event, billingNumber, brandid,
                    mobileNumber, efaxNumber, param);
        }
    }

    /**
     * OK carries on through SendFaxConfirmListener with the same item, number and message; Cancel
     * closes the dialog.
     */
    private void showRoamingDialog(MenuItem item, String destNumber, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(EFaxSendActivity.this);
        builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new SendFaxConfirmListener(EFaxSendActivity.this, item, destNumber, message));
        builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel),
                new DismissDialogListener(EFaxSendActivity.this));
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Renders each page of doc to a JPEG with a white background in the image folder and appends
     * each written path to selectedImagePaths in page order. A page whose bitmap is null or whose
     * write fails is left out, so later pages move up one position.
     */
    void exportPagesToImages(Document doc, String docPath) {

        String targetPath = StorageUtil.getEfaxRootPath() + "/image";
        // Drops the last four characters, which are the extension for a name ending in .pdf. For
        // example, report.pdf gives report_0.jpg and report_1.jpg, or just report.jpg for a
        // one-page document.
        String fileName = docPath.substring(0, docPath.length() - 4);
        int pages = doc.c();

        if (selectedImagePaths == null)
            selectedImagePaths = new ArrayList();

        for (int i = 0; i < pages; i++) {
            String currentFileName = fileName;
            if (pages != 1) {
                currentFileName += "_" + i;
            }

            currentFileName += ".jpg";

            Page page = doc.a(i);

            // width and height are the int parts of doc.b(i) and doc.c(i), so each scale is at
            // most 1. The smaller scale is used for both axes to keep the proportions; for
            // example, 612.5 becomes 612 with a scale near 0.9992.
            int width = (int) doc.b(i);
            int height = (int) doc.c(i);
            float oscaleX = width / doc.b(i);
            float oscaleY = height / doc.c(i);
            float scaleX, scaleY;
            scaleX = oscaleX;
            scaleY = oscaleY;

            if (scaleX > scaleY) {
                scaleX = scaleY;
            } else {
                scaleY = scaleX;
            }

            Bitmap bmp = null;
            try {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(0xFFFFFFFF);
                // The white rectangle and the matrix render run only when page.a(bmp) returns
                // false. The matrix has scale (scaleX, -scaleY) and the offsets that centre the
                // scaled page, with the y offset at its lower edge.
                if (!page.a(bmp)) {

                    Canvas canvas = new Canvas(bmp);
                    Paint paint = new Paint();
                    paint.setARGB(255, 255, 255, 255);
                    canvas.drawRect((width - doc.b(i) * scaleX) / 2, (height - doc.c(i) * scaleY)
                            / 2, (width + doc.b(i) * scaleX) / 2, (height + doc.c(i) * scaleY) / 2,
                            paint);
                    com.radaee.pdf.Matrix m = new com.radaee.pdf.Matrix(scaleX, -scaleY,
                            (width - doc.b(i) * scaleX) / 2, (height + doc.c(i) * scaleY) / 2);
                    page.a(bmp, m);
                    m.a();
                    // When page.c() returns false, the bitmap is dropped and the page is not
                    // saved.
                    if (!page.c()) {
                        bmp.recycle();
                        bmp = null;
                    }
                }
            } catch (Exception e) {
                // a page that fails to render is saved as far as it was drawn
            }

            if (bmp != null) {
                File filePath = null;
                File destDir = new File(targetPath);
                // The folder is created when needed, and an older image with the same name is
                // deleted first.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                filePath = new File(destDir, currentFileName);
                if (filePath.exists()) {
                    filePath.delete();
                }

                FileOutputStream out;
                try {
                    // A failed write prints the stack trace and leaves the path out of
                    // selectedImagePaths.
                    out = new FileOutputStream(filePath);

                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    String path = filePath.getAbsolutePath();

                    selectedImagePaths.add(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.logDebugWithTag("Storage", "Save image to " + filePath.getAbsolutePath());
            }
        }

    }

    /**
     * Decodes the image at full size, then scales it to fit a 1024 by 1024 box while keeping its
     * shape. Images that fit on both sides keep their size, and the method returns null if scaling
     * throws.
     */
    private Bitmap loadScaledBitmap(String filePath) {
        Bitmap bitmap = null;
        Bitmap scaledBitmap2 = null;
        float width = 1024;
        bitmap = BitmapFactory.decodeFile(filePath);

        int W = bitmap.getWidth();
        int H = bitmap.getHeight();

        float height = H;
        float offsetStdH = 1024;
        float offsetStdW = 1024;

        // For example, 2000x3000 gives a scaled width of 682.7, which fits, so the result is
        // 682x1024. 3000x2000 gives 1536, which is too wide, so the height becomes 1024/1536*1024
        // and the result is 1024x682. 1500x800 takes the next branch and becomes 1024x546.
        if (H > offsetStdH) {
            float scaledWidth = (offsetStdH / H) * W;
            if (scaledWidth > offsetStdW) {
                height = (offsetStdW / scaledWidth) * offsetStdH;
            } else {
                height = offsetStdH;
                width = scaledWidth;
            }
        } else if (W > offsetStdW) {
            height = (offsetStdW / W) * H;
        } else
            width = W;

        try {
            scaledBitmap2 = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap2;
    }

    private View.OnClickListener createContactClickListener() {
        View.OnClickListener listener = new ContactPickListener(EFaxSendActivity.this);

        return listener;
    }

    /**
     * Returns true when the TnCCheck flag has never been stored; this class only reads the flag.
     */
    private boolean isFirstLaunch() {
        return getSharedPreferences("TnCCheck", Context.MODE_PRIVATE).getBoolean("firstLaunch",
                true);
    }

    /**
     * Canonical paths resolve links and .. segments before the comparison, and the added separator
     * keeps a sibling folder whose name only begins with dataDir from matching. An IOException
     * counts as inside, so onCreate skips the import.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * A document shared as content:// (as other apps share files) is copied into the cache
     * folder under its display name, and the copy's path returned, or null if the copy fails.
     */
    private String copyToCache(Uri uri) {
        // Falls back to the URI's last path segment when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
            name = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        // getName keeps only the final part of the name, so a display name containing slashes
        // still lands directly in the cache folder.
        File copy = new File(getCacheDir(), new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns zero or -1.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            Logger.logDebug("copy of " + uri + " failed: " + e);
            // On failure the output is closed and the partial copy deleted before returning null.
            StorageUtil.closeQuietly(out);
            copy.delete();
            return null;
        } finally {
            StorageUtil.closeQuietly(out);
            StorageUtil.closeQuietly(in);
        }
        return copy.getPath();
    }

    private void loadAccountSettings() {
        accountSettings = new PreferenceStore(this);
        userLoginId = accountSettings.getLoginId();
        password = accountSettings.getPassword();
        efaxNumber = accountSettings.getEfaxNumber();
        efaxType = accountSettings.getFaxType();
        dailyQuota = accountSettings.getDailyQuota();
        monthlyQuota = accountSettings.getMonthlyQuota();

        String server = accountSettings.getEmailboxServer();

        // An empty server setting falls back to a built-in default host.
        if (server == null || server.equals("")) {
            server = "smtp.mailhost.example";
        }

        // A value such as hostA; hostB gives host1 hostA and host2 hostB. Only host2 is trimmed,
        // and only the first two parts are used.
        if (server.contains(";")) {
            host1 = server.split(";")[0];
            host2 = server.split(";")[1].trim();

            Logger.logDebug("Host 1 = " + host1);
            Logger.logDebug("Host 2 = " + host2);
        } else {
            host1 = server;
            host2 = server;

            Logger.logDebug("Host 1 = " + host1);
            Logger.logDebug("Host 2 = " + host2);
        }

    }

    private void openCreatedDoc2(String docFileName) {
        int ret;

        // The switch on ret below opens the document on 0 and asks for a password on -1; every
        // other value, -10, -3 and -2 included, ends the activity.
        ret = pdfDocument.a(docFileName, null);

        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, ret: " + ret);
        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, docFileName: " + docFileName);
        Logger.logDebugWithTag("BizProductivityTools", "openCreatedDoc, doc.isOpened: " + pdfDocument.a());

        switch (ret) {
            case -10:
                finish();
                break;
            case -3:
                finish();
                break;
            case -2:
                finish();
                break;
            case -1:
                showPasswordDialog(docFileName);
                break;
            case 0:
                // The progress is shown, and openPdfDocument then runs right away on the same
                // thread and dismisses it.
                pdfHelper = new SavingProgressHelper(this);
                if (!pdfHelper.isShowing()) {
                    pdfHelper.showProgress(false);
                }
                openPdfDocument();

                break;
            default:
                finish();
                break;
        }
        Logger.logDebugWithTag("PDF", "openCreatedDoc()");
    }

    /**
     * Removes spaces, brackets, dashes and plus signs, and returns null unless only digits remain;
     * null input also returns null. A leading 852 is dropped only when there are more than 8
     * digits. For example, +852 2345-6789 becomes 85223456789 and then 23456789, while 85212345,
     * at 8 digits, stays as it is.
     */
    private String normalizePhoneNumber(String phoneNumber) {
        if (phoneNumber != null) {
            phoneNumber = phoneNumber.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("-", "").replaceAll("\\+", "");
            
            Logger.logDebug("  phoneNumber = " + phoneNumber);
            
            if (phoneNumber.matches("\\d+")) {
                int phoneNumberLength = phoneNumber.length();
                
                if (phoneNumberLength > 8) {
                    if (phoneNumber.startsWith("852")) {
                        phoneNumber = phoneNumber.substring(3);
                    }
                }
                
                return phoneNumber;
            }
        }
        
        return null;
    }

    final void openPdfDocument() {
        String secFilePath = Global.o + "/temp.dat";
        pdfDocument.b(secFilePath);

        // When the reader has been released, the document is not shown and isDocOpened stays
        // false, but the layout still switches below.
        if (pdfReader != null) {
            // create new pdf view for open document
            pdfReader.open(pdfDocument, false, this);

            if (pdfHelper != null)
                pdfHelper.dismissProgress();

            // set doc open flag and refresh action bar menu
            isDocOpened = true;
            // Makes onCreateOptionsMenu run again so the send action appears.
            invalidateOptionsMenu();
        }
        setContentView(rootLayout);

    }

    private void openFilePath() {
        openCreatedDoc2(filePath);
    }

    // A fax number is valid when it is non-empty and at most 8 characters long
    private boolean isValidFaxNumber(String destNumber) {

        // For example, 23456789 (8 digits) passes, while 123456789 (9 digits) fails, as does any
        // longer number that keeps its prefix.
        if (destNumber == null || destNumber.equals("")) {

        } else {

            if (destNumber.length() > 8) {

            } else {
                return true;
            }
        }
        return false;
    }

    private void showNoFaxNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.efax_send_fax_title));
        builder.setMessage(getResources().getString(R.string.efax_alert_faxnumber_msg));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new EFaxSendDismissListener(EFaxSendActivity.this));
        builder.show();
    }

    private void showDailyQuotaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.efax_alert_quota_title));
        // The limit string from settings fills the message's format placeholder; the monthly
        // dialog below does the same with monthlyQuota.
        builder.setMessage(String.format(getResources().getString(R.string.efax_alert_daily_quota_msg), dailyQuota));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new EFaxSendDismissListener2(EFaxSendActivity.this));
        builder.show();
    }

    private void showMonthlyQuotaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.efax_alert_quota_title));
        builder.setMessage(String.format(getResources().getString(R.string.efax_alert_monthly_quota_msg), monthlyQuota));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new EFaxSendDismissListener3(EFaxSendActivity.this));
        builder.show();
    }

    private void showFaxDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.efax_send_fax_title));
        builder.setMessage(getResources().getString(R.string.efax_alert_disable_fax_msg));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new EFaxSendDismissListener4(EFaxSendActivity.this));
        builder.show();
    }

    private void showInvalidFaxNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.efax_send_fax_title));
        builder.setMessage(getResources().getString(R.string.efax_alert_disable_faxnumber_msg));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new EFaxSendDismissListener5(EFaxSendActivity.this));
        builder.show();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Yes passes the typed password field
     * and the path to PasswordInputListener, and No goes to CloseDialogListener.
     */
    final void showPasswordDialog(String filePathPw) {
        final String docFileName = filePathPw;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout fileListItemEntry = (LinearLayout) inflater.inflate(
                R.layout.dialog_password, null);
        EditText passwordInput = (EditText) fileListItemEntry.findViewById(R.id.txt_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_note_Yes),
                new PasswordInputListener(EFaxSendActivity.this, passwordInput, docFileName));
        builder.setNegativeButton(context.getResources().getString(R.string.dialog_note_No),
                new CloseDialogListener(EFaxSendActivity.this));

        builder.setTitle(context.getResources().getString(R.string.dialog_title_input_password));
        builder.setCancelable(false);
        builder.setView(fileListItemEntry);

        AlertDialog newPwDialog = builder.create();
        newPwDialog.show();
    }

    /**
     * Synchronized, so callers on different threads each get a distinct, rising number.
     */
    final synchronized int nextJobIndex() {
        jobCounter++;
        return jobCounter;
    }

    private void showFaxDisabledTitleDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.efax_alert_disable_fax_title));
        builder.setMessage(getResources().getString(R.string.efax_alert_disable_fax_msg));
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                new EFaxSendFinishListener(EFaxSendActivity.this));

        AlertDialog myDialog = builder.create();

        myDialog.show();
    }

    /**
     * Back cannot close the spinner; its Cancel button goes to EFaxSendResetListener. Each send
     * creates a new dialog and stores it in the field.
     */
    private void showUploadProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.efax_send_uploading_prompt));
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                getString(R.string.dialog_note_Cancel), 
                new EFaxSendResetListener(EFaxSendActivity.this));
        progressDialog.show();
    }

    /**
     * Sorts each pixel by the plain average of its RGB values into three tones and keeps its
     * alpha: 126 and above turns white, 115 to 125 turns gray 108, and anything lower turns black.
     * For example, (200,100,90) averages 130 and turns white, while (120,118,110) averages 116 and
     * turns gray.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        Matrix m = new Matrix();
        c.drawBitmap(bmpOriginal, m, paint);

        // Reads and writes one pixel per call, so a 1024x1024 image takes about a million getPixel
        // and setPixel calls each.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = bmpOriginal.getPixel(x, y);

                int R = Color.red(color);
                int G = Color.green(color);
                int B = Color.blue(color);
                int A = Color.alpha(color);

                int gray = (R + G + B) / 3;

                if (gray >= 126) {

                    // change certain rgb to white
                    bmpGrayscale.setPixel(x, y, Color.argb(A, 255, 255, 255));

                }

                else if (gray < 126 && gray >= 115) {

                    // change certain rgb to a fixed gray
                    bmpGrayscale.setPixel(x, y, Color.argb(A, 108, 108, 108));

                } else {

                    // change rest of the rgb to black

                    bmpGrayscale.setPixel(x, y, Color.argb(A, 0, 0, 0));

                }
            }
        }

        return bmpGrayscale;
    }
    
    /**
     * Prepares one page for sending. It scales the image to fit 1024, turns it into three tones,
     * stamps it and saves it over filePath, then rotates a landscape result into fileName. For
     * example, pageIndex 0 of 3 gives Page 1 of 3, while a cover page uses pageCount instead.
     */
    public String processPage(String filePath, String fileName, int pageIndex, int totalPages) {
        Bitmap bitmap = null;
        bitmap = loadScaledBitmap(filePath);

        if (bitmap != null) {
            bitmap = toGrayscale(bitmap);
        }

        if (bitmap != null) {
            String forDisplay = null;

            if (isCoverPage) {
                forDisplay = "Total number of " + pageCount
                    + " page including this page";
            } else {
                forDisplay = "Page " + (pageIndex + 1) + " of " + totalPages;
            }

            drawPageStamp(bitmap, forDisplay, filePath);
        }

        // Runs even when scaling returned null, so the unstamped file is still rotated and a path
        // is still returned.
        return rotateImageFile(filePath, fileName);
    }

    public void startUploadTasks(String tempFaxNumber) {
        Logger.logWarning("send fax action start groupId [" + sendGroupId + "]****  ");

        if (uploadExecutor == null) {
            // The three-thread pool is kept between sends, so no more than three uploads run at
            // once.
            uploadExecutor = Executors.newFixedThreadPool(3);
        }

        if (selectedImagePaths != null && selectedImagePaths.size() > 0) {

            // imageCount is set before any task starts, because submitSendFax walks keys 0 to
            // imageCount - 1.
            imageCount = selectedImagePaths.size();

            Iterator iter = selectedImagePaths.iterator();
            int key = 0;
            String path = "";
            Logger.logDebug("  selectedImageSize = " + imageCount);

            while (iter.hasNext()) {
                path = (String) iter.next();
                Logger.logDebug("file Path:" + path + "key :" + key);

                // Each task gets the number, the path, the group id and the list index as strings;
                // the index matches the 0-based keys that submitSendFax reads back.
                SendFaxTask sendFaxTask = new SendFaxTask(this);
                sendFaxTask.executeOnExecutor(uploadExecutor, new String[] {tempFaxNumber, 
                        path, sendGroupId, key + ""});
                key++;
            }
        } else {
            // With nothing to upload, the spinner is closed and no request is sent.
            Logger.logWarning("send fax action failed groupId [" + sendGroupId + "]****  ");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    final synchronized int submitSendFax(String tempFaxNumber, String groupId) {
        // A call for an older group returns RESULT_UNKNOWN without sending anything.
        if (groupId.equals(sendGroupId)) {

            Logger.logWarning("SendFaxAsyncTask - submit send fax command ");

            Logger.logWarning("submitSendEfax start ... ");

            // The runnable is posted to the UI thread, and the request below then runs on the
            // calling thread.
            runOnUiThread(resultRunnable);
            String resultPath = null;

            StringBuffer fileList = new StringBuffer();
            // Builds a comma-separated list in page order from keys 0 to imageCount - 1, skipping
            // missing and empty results, so {0:a, 1:"", 2:c} gives a,c. get(i) boxes i to an
            // Integer, which matches the Integer keys that putResultEntry stores.
            for (int i = 0; i < imageCount; i++) {
                resultPath = (String) resultMap.get(i);

                if (resultPath == null) {

                } else if (resultPath.equals("")) {
                    //do nothing
                } else {
                    if (fileList.length() > 0) {
                        fileList.append(",");
                    }
                    
                    fileList.append(resultPath);
                }

            }

            String url = AppConfig.sendFaxUrl;
            String faxNumber = efaxNumber;
            String faxDNs = tempFaxNumber;

            // For type C accounts, 133 is put in front of the destination.
            if (efaxType != null && efaxType.equals("C")) {
                faxDNs = "133" + tempFaxNumber;
            }

            String urlLoginId = userLoginId;
            String urlPassword = password;

            String list = fileList.toString();
            // The job id is 0000 followed by the account's fax number.
            String jobId = "0000" + faxNumber;

            // Every parameter goes in a single header string of name:value pairs, each ending with
            // a semicolon; the body is empty.
            String header = "userLoginId:" + urlLoginId + 
                    ";password:" + urlPassword + 
                    ";efax-num:" + faxNumber + 
                    ";fax-DNs:" + faxDNs + 
                    ";file-list:" + list + 
                    ";fax-job-id:" + jobId + ";";

            String body = "";

            // The log line masks the password.
            Logger.logDebug("header: " + header.replace(";password:" + urlPassword + ";", ";password:****;"));
            HttpRequestClient hRequestClient = new HttpRequestClient(url, header, body);
            int status_code = hRequestClient.sendPost();
            // Only status 1103 counts as success; any other code returns RESULT_FAILED.
            if (status_code != 1103) {
                Logger.logWarning("submitSendEfax failed error message: " + hRequestClient.getErrorMessage());
                return RESULT_FAILED;
            }

            Logger.logWarning("submitSendEfax sendGroupId: " + groupId + " success ");
            return RESULT_SUCCESS;
        }
        return RESULT_UNKNOWN;
    }

    /**
     * Synchronized on the activity, as submitSendFax is, so no result can be added while the file
     * list is being built. Results tagged with another group id are dropped.
     */
    synchronized void putResultEntry(Integer key, String resultPath, String groupId) {
        if (groupId.equals(sendGroupId)) {
            resultMap.put(key, resultPath);
        }
    }

    final void sendFax(MenuItem item, String destNumber, String message) {
        Logger.logWarning("sendFax start ..... ");

        if (selectedImagePaths == null) {
            selectedImagePaths = new ArrayList();
        }

        // Resets the state for this send. A new group id from the clock makes any earlier send's
        // results be ignored, and the new resultMap starts empty.
        isSending = false;
        jobCounter = 0;
        sendGroupId = System.currentTimeMillis() + "";
        resultMap = new HashMap();

        showUploadProgress();

        // With a message, CreatePdfTask builds efax_msg.pdf from the text using the values 400f
        // and 800f, and PdfGenerateCallback carries on with the number. Without one,
        // EFaxSendGenerateImagesTask starts with the number directly.
        if (message != null && !message.equals("")) {
            Logger.logWarning("Generate message ..... ");

            CreatePdfTask createPdfTask = new CreatePdfTask(EFaxSendActivity.this, "efax_msg.pdf", message, false, 400f, 800f, false);

            PdfGenerateCallback callback = new PdfGenerateCallback(EFaxSendActivity.this, destNumber);
            createPdfTask.setCallback(callback);
            createPdfTask.execute();
        } else {
            EFaxSendGenerateImagesTask generateImagesTask = new EFaxSendGenerateImagesTask(EFaxSendActivity.this, destNumber);
            generateImagesTask.execute(new ActivityHolder(this));
        }

    }

    /**
     * Reads the INBOX quota over IMAP using the mailbox login. Each resource whose usage does not
     * exceed its limit overwrites quotaLimit, quotaUsage and quotaPercent, so the last one wins.
     * Any failure is ignored and the fields keep their earlier values.
     */
    void checkFaxQuota(String host_1, String host_2, PreferenceStore accountSettings) {
        Properties properties = System.getProperties();
        String user = accountSettings.getEmailboxMail();
        String password = accountSettings.getEmailboxPassword();
        Store storeTest = null;

        try {
            Session session = null;

            // The mail session is built from the JVM system properties.
            session = Session.getInstance(properties, null);
            storeTest = session.getStore("imap");

            Logger.logDebug(" host = " + host_1 + 
                    " username = " + user + 
                    ", password = ****");

            // Connect, to host_2 when host_1 fails
            try {
                // If connecting to host_1 throws MessagingException, host_2 is tried once; a
                // failure there goes to the outer catch.
                storeTest.connect(host_1, user, password);
            } catch (javax.mail.MessagingException e) {
                storeTest.connect(host_2, user, password);
            }

           
            // A store that is not an IMAPStore leaves the method without any quota being read.
            if (!IMAPStore.class.isInstance(storeTest)) {
                storeTest.connect(host_2, user, password);

                if (!IMAPStore.class.isInstance(storeTest)) {
                    return;
                }
            }

            IMAPStore imapStore = (IMAPStore) storeTest;
            Quota[] quotaArray = imapStore.getQuota("INBOX");
            for (Quota quota : quotaArray) {
                Logger.logDebug(String.format("quotaRoot:'%s'", new Object[] {
                    quota.quotaRoot
                }));

                for (Quota.Resource resource : quota.resources) {
                    Logger.logDebug(String.format("name:'%s', limit:'%s', usage:'%s'", new Object[] {
                            resource.name, Long.valueOf(resource.limit), Long.valueOf(resource.usage)
                    }));
                    
                    // Values are divided by 1000 and rounded to one decimal with US symbols, so
                    // the text always uses a dot and Double.valueOf can parse it in any locale.
                    // For example, a limit of 51200 and usage of 12800 give 51.2, 12.8 and a
                    // percent of 25.
                    if (resource.limit >= resource.usage) {
                        DecimalFormat decf = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
                        double limit = Double.valueOf(decf.format(resource.limit / 1000.0));
                        double usage = Double.valueOf(decf.format(resource.usage / 1000.0));
                        double percent = Double.valueOf(decf.format(usage / limit * 100));

                        quotaLimit = limit;
                        quotaUsage = usage;
                        quotaPercent = (int) percent;
                    }
                }

            }
            imapStore.close();

        } catch (Exception e) {

        } finally {
            if (storeTest != null) {
                try {
                    storeTest.close();
                } catch (Exception e) {
                }
            }

            // Logs the quota fields whatever happened above, showing -1 for any value that was
            // never read.
            Logger.logDebug("efaxQuotaLimit = " + quotaLimit + 
                    ", efaxQuotaUsage=" + quotaUsage +
                    ", efaxQuotaPercent=" + quotaPercent);
        }

    }
}
