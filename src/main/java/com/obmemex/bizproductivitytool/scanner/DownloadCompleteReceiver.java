/*
 * Handles the download-finished broadcast for a cloud scan. It closes the shared download progress
 * dialog if that dialog is showing, then opens the scan preview on success or shows a short
 * "download failed" toast. The result is read as a long extra where -1 marks failure; a missing
 * extra defaults to 0, which counts as success.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrarex.bbiservice.util.ToastHelper;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.Logger;

class DownloadCompleteReceiver extends BroadcastReceiver {

    final BrowseCloudScan browseScan;

    DownloadCompleteReceiver(BrowseCloudScan browseScan) {
        this.browseScan = browseScan;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadResult = intent.getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0);
        Logger.logDebugWithTag("scan", " **** group_id=" + browseScan.groupId + "**** + groupName (" + browseScan.scanFolderName + ")");
        // downloadDialog is static on BrowseCloudScan, so the null and isShowing checks cover a
        // dialog that was never created or was already closed.
        if (BrowseCloudScan.downloadDialog != null && BrowseCloudScan.downloadDialog.isShowing()) {
            BrowseCloudScan.downloadDialog.dismiss();
        }

        if (downloadResult != -1) {
            browseScan.openScanPreview();
        } else {
            Logger.logDebugWithTag("scan", " **** download fail");
            ToastHelper.showShortToast(context, "download failed");
        }
    }
}
