package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;
import android.support.v4.app.NavUtils;

/**
 * This class is a listener to dismiss the dialog and navigate up from the video preview.
 *
 */
class VideoNavUpListener implements DialogInterface.OnClickListener {
    final SnapVideoPreviewActivity activity;

    VideoNavUpListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is dismissed first so it does not outlive the activity being left.
        dialog.dismiss();
        NavUtils.navigateUpFromSameTask(activity);
    }
}
