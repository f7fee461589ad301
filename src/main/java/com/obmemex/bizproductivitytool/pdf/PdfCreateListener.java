/*
 * Callback with the PDF creation outcome and the output file path.
 */
package com.obmemex.bizproductivitytool.pdf;

public interface PdfCreateListener {
    public void onPdfCreated(Boolean result, String filePath);
}
