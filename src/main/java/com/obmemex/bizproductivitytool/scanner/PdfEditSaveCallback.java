/*
 * Completion callback for PDF creation started from the scan preview in edit mode. It closes the
 * progress dialog. On success it records the PDF through fileNameHelper, opens PDFMainActivity in
 * edit mode on the returned file id, and finishes the preview; on failure it shows a toast and
 * navigates up to the parent activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.pdf.PDFMainActivity;
import com.obmemex.bizproductivitytool.pdf.PdfCreateListener;

class PdfEditSaveCallback implements PdfCreateListener {

    final ScanPreviewActivity activity;

    PdfEditSaveCallback(ScanPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPdfCreated(Boolean result, String filename) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        if (result) {
            // The id that savePdfFile returns for pdfPath is what PDFMainActivity receives as
            // "fileId".
            long fileId = activity.fileNameHelper.savePdfFile(activity.pdfPath, 0);
            activity.navigating = false;
            Intent i = new Intent(activity, PDFMainActivity.class);
            i.putExtra("CALL", "Edit");
            i.putExtra("fileName", activity.pdfPath);
            i.putExtra("fileId", fileId);
            i.putExtra("pdfFileUpdate", true);
            activity.startActivity(i);
            // Finishing here means the back button from the PDF screen does not return to this
            // preview.
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.scan_pdf_saving_failed), Toast.LENGTH_SHORT).show();
            NavUtils.navigateUpFromSameTask(activity);
        }
    }
}
