/*
 * Receives CreatePdfTask's success flag and output path on the UI thread.
 */
package com.obmemex.bizproductivitytool.efax;

public interface PdfCreateCallback {
    public void onPdfCreated(Boolean isSuccess, String outPutFileName);
}
