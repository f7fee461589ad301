/*
 * Broadcast receiver that ends a cloud download for BrowseCloudPDF. It closes the progress dialog,
 * then either reports a failure with a toast or, on success, copies an edited file into the PDF
 * folder and moves on to the terms check.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrarex.bbiservice.util.ToastHelper;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final BrowseCloudPDF browseActivity;

    DownloadCompleteReceiver(BrowseCloudPDF browseCloudPdf) {
        browseActivity = browseCloudPdf;
    }

    /*
    * called when the download has finished; -1 means it failed
    */
    public void onReceive(Context context, Intent intent) {
        long success;
        // A missing extra reads as 0, which counts as success; only -1 is treated as a failure.
        success = intent.getLongExtra(AppConstants.CLOUD_FILE_ID_RESPONSE_KEY, 0);
        Logger.logDebug("pdf" + " ; downloadfileStautus=" + success);

        // The download progress dialog is closed whether the download succeeded or failed.
        if (browseActivity.progressDialog != null && browseActivity.progressDialog.isShowing()) {
            browseActivity.progressDialog.dismiss();
        }

        if (success == -1) {
            ToastHelper.showShortToast(context, "download failed");
        } else {
            // For "Edit" downloads the file is copied from baseUrl+pendingFileName to
            // buildTypePath(222)+pendingFileName, so "a.pdf" goes from baseUrl+"a.pdf" into that
            // folder before the terms check.
            if (browseActivity.downloadSource.equals("Edit")) {
                StorageUtil
                        .copyRecursively(
                                new File(
                                        browseActivity.baseUrl
                                                + browseActivity.pendingFileName),
                                new File(
                                        StorageUtil
                                                .buildTypePath(222)
                                                + browseActivity.pendingFileName));
            }
            browseActivity.checkTermsAndConditions();
        }
    }
}
