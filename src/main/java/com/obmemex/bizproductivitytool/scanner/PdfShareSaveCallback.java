/*
 * Completion callback for PDF creation started from the scan preview for sharing. On success it
 * shares the file at the built storage path joined with pdfPath, then records it through
 * fileNameHelper. With a current cloud account id above 0 and saveAsNew false, it records with 3
 * and starts an UploadTask for the file; otherwise it records with 0. On failure it shows a toast
 * and finishes the activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.cloudlogin.UploadTask;
import com.obmemex.bizproductivitytool.pdf.PdfCreateListener;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.ShareUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

class PdfShareSaveCallback implements PdfCreateListener {

    /**
     * Fixed by the caller; when true the file is only recorded locally, even if an account is
     * signed in.
     */
    private final boolean saveAsNew;
    final ScanPreviewActivity activity;

    PdfShareSaveCallback(ScanPreviewActivity activity, boolean saveAsNew) {
        this.activity = activity;
        this.saveAsNew = saveAsNew;
    }

    @Override
    public void onPdfCreated(Boolean result, String filename) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (result) {
            // Sharing starts before the record and upload steps, so it happens whether or not an
            // account is set.
            ShareUtils.sharePdf((StorageUtil.buildTypePath(222) + activity.pdfPath),activity);
            if(CloudUtil.getCurrentAccountId(activity)>0 && saveAsNew == false){
                // These null checks only log; execution still reaches savePdfFile either way.
                if (activity.fileNameHelper == null) {
                    Logger.logDebugWithTag("BizProductivityTools", " pdfRowItemListService is null");
                }
                if (activity.pdfPath == null) {
                    Logger.logDebugWithTag("BizProductivityTools", "  fileSavingName is null");
                }
                activity.fileNameHelper.savePdfFile(activity.pdfPath, 3);
                new UploadTask(activity).start(10002,activity.pdfPath
                        ,activity.rootPath);
            }else{
                activity.fileNameHelper.savePdfFile(activity.pdfPath, 0);
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.scan_pdf_saving_failed), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
