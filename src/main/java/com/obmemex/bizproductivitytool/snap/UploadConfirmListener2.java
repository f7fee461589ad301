package com.obmemex.bizproductivitytool.snap;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

/**
 * This class is a listener to show the upload progress dialog and process the upload file.
 *
 */
class UploadConfirmListener2 implements DialogInterface.OnClickListener {
    final SnapMainActivity activity;

    private final PhotoRowItem2 item;

    UploadConfirmListener2(final SnapMainActivity activity, final PhotoRowItem2 item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The progress dialog is stored in the activity's static field and shown before the cancel
        // is sent; the cancel-upload receiver dismisses it.
        SnapMainActivity.progressDialog = ProgressDialog.show(activity,
                null, activity.getResources().getString(R.string.progress_dialog_cancel_upload));
        activity.cancelUploadSnapFile(item.getTitle());
    }
}
