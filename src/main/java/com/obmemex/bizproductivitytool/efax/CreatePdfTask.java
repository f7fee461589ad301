/*
 * Prepares a PDF in the e-fax temp folder on a background thread and reports back on the UI
 * thread. The constructor only stores settings. execute() runs createPdf, which builds the file
 * path and works on the document through the radaee library. It draws the header text onto page
 * index 0 when there is one and adds three named entries. onPostExecute passes the Boolean outcome
 * and the built path to the PdfCreateCallback set through setCallback.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.Context;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;

import java.io.File;

public class CreatePdfTask extends AsyncTask {
    Context context;
    /**
     * Holds a file name only; createPdf joins it under StorageUtil.getEfaxRootPath() and a temp
     * folder.
     */
    String tempName;

    private PdfCreateCallback callback;
    private String cachePath;
    private String tempFilePath;
    private String defaultText = "";
    private Document document = null;
    private Matrix transform;
    private int pageCount = 0;
    private boolean showTitle = false;
    private float offsetX;
    private float offsetY;
    private String pendingText = null;
    String textContent = "";
    String imageName = "/s1.jpg";
    /**
     * Holds the text drawn onto page index 0. It is set from the constructor's theDefaultText and
     * skipped when null or empty.
     */
    String header = null;
    boolean overwrite;

    // Writes the text onto the given page of the open document
    private void drawText(int page_num2, float offset_x, float offset_y, String text) {
        Page page = this.document.a(page_num2, 500f, 600f);

        PageContent content = new PageContent();

        content.a();

        this.transform = new Matrix(1f, 1f, 40f, 500f);
        content.a(this.transform);
        this.transform.a();

        com.radaee.pdf.i font;
        // The font is chosen by name at size 11: Roboto-Regular when DeviceInfo.isSdkUnrestricted
        // is true, otherwise DroidSansFallback.
        if (DeviceInfo.isSdkUnrestricted(this.context)) {
            font = page.a(this.document.a("Roboto-Regular", 11));
        } else {
            font = page.a(this.document.a("DroidSansFallback", 11));
        }

        content.e();

        content.a(font, 12f);
        content.a(32768);
        content.b(128);

        content.b(0.0f);

        content.c(0.2f);

        content.d(16.0f);

        content.d(2);

        content.c(120);

        content.a(text);

        content.f();

        content.d();

        content.c();

        page.a(content);

        content.b();

        page.a();
    }

    /**
     * showTime is unboxed into a boolean field, so passing null throws NullPointerException; a
     * null context is only logged.
     */
    public CreatePdfTask(Context theContext, String theFilePath, String theDefaultText,
            Boolean showTime, float offsetX, float offsetY, boolean overwrite) {
        setup(theContext, theFilePath, theDefaultText, showTime, offsetX, offsetY, overwrite);
    }

    private void setup(Context theContext, String theFilePath, String theDefaultText,
            Boolean showTime, float offsetX, float offsetY, boolean overwrite) {
        this.tempName = theFilePath;
        this.context = theContext;
        this.showTitle = showTime;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.overwrite = overwrite;
        if (this.context == null) {
            Logger.logDebugWithTag("BizProductivityTools", "HandleCreatePDFTask ....context is null");
        } else {
            Logger.logDebugWithTag("BizProductivityTools",
                    "HandleCreatePDFTask ....context is not null");
        }

        this.header = theDefaultText;
    }

    protected Boolean createPdf(Object... theParams) {
        Boolean result = false;

        // Example: with root /r and tempName a.pdf the path is /r/temp/a.pdf. It is kept in a
        // field because notifyCallback reports it.
        this.tempFilePath = StorageUtil.getEfaxRootPath() + File.separator + "temp"
                + File.separator + this.tempName;
        Logger.logDebugWithTag("BizProductivityTools",
                "HandleCreatePDFTask: temp_file_name :" + this.tempFilePath);
        this.cachePath = Global.o + "/temp.dat";
        Logger.logDebugWithTag("BizProductivityTools",
                "HandleCreatePDFTask: file_cache :" + this.cachePath);

        this.document = new Document();
        try {
            this.document.a(this.tempFilePath);
            this.document.b(this.cachePath);

            if (this.header != null && !this.header.equals("")) {
                this.drawText(0, this.offsetX, this.offsetY, this.header);
            }

            // The third arguments below derive from this value: with 600, Root gets 600, Child1
            // gets 500 (5/6) and Child2 gets 300 (1/2).
            float height = this.document.c(0);

            this.document.a("Root", 0, height);

            com.radaee.pdf.e outline = this.document.d();
            outline.b("Child1", 0, height * 5f / 6f);
            outline = outline.a();
            outline.a("Child2", 0, height * 1f / 2f);
            result = true;
        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "error. [" + e.getMessage() + "]");
            result = false;
        }
        this.document.f();
        this.document.b();
        return result;
    }

    public void setCallback(PdfCreateCallback theCallback) {
        callback = theCallback;
    }

    /**
     * callback is used without a null check, so setCallback must be called before the task
     * finishes. The path is passed even when result is false.
     */
    protected void notifyCallback(Boolean result) {
        Logger.logDebugWithTag("BizProductivityTools", "create-PDF Thread succeeded:: " + result);

        callback.onPdfCreated(result, this.tempFilePath);
    }

    @Override
    protected Object doInBackground(Object... theParams) {
        return createPdf(theParams);
    }

    @Override
    protected void onPostExecute(Object theResult) {
        notifyCallback((Boolean) theResult);
    }

}
