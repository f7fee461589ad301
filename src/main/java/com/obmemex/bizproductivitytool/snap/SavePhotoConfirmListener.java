/*
 * Dialog button that shows the spinner, saves the photo with saveSnapPhoto(true, false), then
 * shares it through shareSnap.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import java.io.IOException;

class SavePhotoConfirmListener implements DialogInterface.OnClickListener {
    final SnapPhotoPreviewActivity activity;

    SavePhotoConfirmListener(SnapPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.showProgress(true, "Processing");
            activity.saveSnapPhoto(true, false);
            activity.shareSnap();
        }
        catch (IOException e) {
            // A failed save skips sharing, and the exception is only printed.
            e.printStackTrace();
        }
    }
}
