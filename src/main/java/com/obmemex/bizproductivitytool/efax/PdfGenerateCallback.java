/*
 * Continues a send once the message PDF has been built. On failure it closes the progress dialog
 * and shows dialog 1506. On success it has the activity check the fax quota. Below 95 percent it
 * passes the built PDF to exportPagesToImages, queues pages in selectedImagePaths and starts the
 * upload tasks with the stored output path.
 */
package com.obmemex.bizproductivitytool.efax;

import com.obmemex.bizproductivitytool.util.Logger;
import com.radaee.pdf.Document;

class PdfGenerateCallback implements PdfCreateCallback {
    final EFaxSendActivity activity;
    private final String outputPath;

    PdfGenerateCallback(EFaxSendActivity activity, String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
    }

    @Override
    public void onPdfCreated(Boolean isSuccess, String outPutFileName) {
        if (isSuccess) {
            Logger.logWarning("Generate message success ");
            Logger.logWarning("genterate images ..... ");

            this.activity.checkFaxQuota(//
                    this.activity.host1, //
                    this.activity.host2, //
                    this.activity.accountSettings);
            // quotaPercent is read after checkFaxQuota runs. At 95 or more nothing is
            // uploaded and dialog 1513 is shown instead.
            if (this.activity.quotaPercent < 95) {
                this.activity.fileName1 = "efax_msg.pdf";
                // tempDir is joined without a separator, so it has to end with one: a tempDir of
                // /x/temp/ gives /x/temp/efax_msg.pdf.
                this.activity.fileName2 = this.activity.tempDir + this.activity.fileName1;

                // A separate Document is used for the message file, and b() is called on it once
                // exportPagesToImages returns.
                Document cover = new Document();
                cover.a(this.activity.fileName2, null);
                this.activity.exportPagesToImages(cover, this.activity.fileName1);
                cover.b();

                // When imagePaths has entries they are all appended. selectedImagePaths must be
                // non-null here, and SendFaxTask sets it to null after a finished send.
                if (this.activity.imagePaths != null && this.activity.imagePaths.size() > 0) {
                    this.activity.selectedImagePaths.addAll(this.activity.imagePaths);

                } else {
                    String version = this.activity.pdfDocument.c("ver");
                    Logger.logDebug("  PDF version = " + version);
                    // Example: "PDF-1.4" becomes 1.4 and takes the first branch, while "PDF-1.7"
                    // takes the second. A version with no number after the prefix throws
                    // NumberFormatException.
                    double f = Double.parseDouble(version.replaceAll("PDF-", ""));
                    Logger.logDebug(" PDF version = " + f);
                    // Up to 1.6 the original file is queued, and pageCount is one more than c()
                    // returns. Above 1.6 the cover goes into the document itself.
                    if (f <= 1.6) {

                        this.activity.pageCount = this.activity.pdfDocument.c() + 1;
                        this.activity.isCoverPage = true;
                        this.activity.selectedImagePaths.add(this.activity.filePath);
                    } else {
                        this.activity.isCoverPage = false;
                        this.activity.exportPagesToImages(this.activity.pdfDocument, "efax.pdf");
                    }
                }

                this.activity.startUploadTasks(this.outputPath);

            } else {
                // e-fax quota full
                Logger.logWarning("fax box space full ");
                // The progress dialog is closed first so it does not stay open behind dialog 1513.
                if(this.activity.progressDialog != null && this.activity.progressDialog.isShowing()){
                    this.activity.progressDialog.dismiss();
                }
                this.activity.showDialog(1513);
            }

        } else {
            Logger.logWarning("Generate message failed ");
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
            this.activity.showDialog(1506);
        }
    }
}
