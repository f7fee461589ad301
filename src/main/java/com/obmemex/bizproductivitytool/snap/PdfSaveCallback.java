/*
 * Receives the outcome of PDF creation for SnapPhotoPreviewActivity. Success records the PDF
 * through fileNameService and hands the file to the PDF editor. Failure shows a toast and
 * navigates up.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.pdf.PDFMainActivity;
import com.obmemex.bizproductivitytool.pdf.PdfCreateListener;

class PdfSaveCallback implements PdfCreateListener {
    final SnapPhotoPreviewActivity activity;

    PdfSaveCallback(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPdfCreated(Boolean success, String msg) {
        // Runs first on both outcomes, so the spinner never stays up after creation ends.
        activity.showProgress(false, "");
        if(success)
        {//Open the pdf!
            // The new PDF gets its DB row here. The editor opens in update mode and this activity
            // finishes.
            long examImageFileId = activity.fileNameService.savePdfFile(activity.pdfFileName, 0);

            Intent openPdfIntent = new Intent(activity, PDFMainActivity.class);
            openPdfIntent.putExtra("CALL", "Edit");
            openPdfIntent.putExtra("fileName", activity.pdfFileName);
            openPdfIntent.putExtra("fileId", examImageFileId);
            openPdfIntent.putExtra("pdfFileUpdate", true);
            activity.startActivity(openPdfIntent);
            // Finishing removes the preview from the back stack, so leaving the editor doesn't
            // return here.
            activity.finish();
        }
        else
        {
            // Failure leaves no new row behind, since savePdfFile is only reached on success.
            Toast.makeText(activity, activity.getResources().getString(R.string.scan_pdf_saving_failed), Toast.LENGTH_SHORT).show();
            NavUtils.navigateUpFromSameTask(activity);
        }
    }
}
