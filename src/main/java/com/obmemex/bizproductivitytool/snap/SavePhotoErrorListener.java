/*
 * Dialog button that disables the save item, dismisses the dialog, shows the spinner and saves the
 * photo with saveSnapPhoto(true, false), with no sharing step.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.Logger;

import java.io.IOException;

class SavePhotoErrorListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    SavePhotoErrorListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Disabled before saving so a second tap can't start another save.
        if (activity.saveMenuItem != null) {
            activity.saveMenuItem.setEnabled(false);
        }
        dialog.dismiss();
        try {
            activity.showProgress(true, "Processing");
            activity.saveSnapPhoto(true, false);
        }
        catch (IOException e) {
            // The failure is only logged with its message, and the item stays disabled.
            Logger.logInfoWithTag("BizProductivityTools", "Save snap photo exception : " + e.getMessage());
        }
    }
}
