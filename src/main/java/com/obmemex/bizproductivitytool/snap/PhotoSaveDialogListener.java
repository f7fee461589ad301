/*
 * Confirms a photo save: it closes the clicked dialog and the dialog given at construction, shows
 * a processing progress, then asks the preview activity to save the snap photo.
 */
package com.obmemex.bizproductivitytool.snap;

import android.app.Dialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.Logger;

import java.io.IOException;

/**
 * This class is a listener to dismiss the dialogs and save the photo.
 *
 */
class PhotoSaveDialogListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    private final Dialog dialog;

    PhotoSaveDialogListener(final SnapPhotoPreviewActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // The extra dialog may be null; then only the clicked dialog closes.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        // An IOException from the save is only logged with its message and is not rethrown.
        try {
            activity.showProgress(true, "Processing");
            activity.saveSnapPhoto(true, false);
        } catch (final IOException e) {
            Logger.logInfoWithTag("BizProductivityTools", "Save snap photo exception : "
                    + e.getMessage());
        }
    }
}
