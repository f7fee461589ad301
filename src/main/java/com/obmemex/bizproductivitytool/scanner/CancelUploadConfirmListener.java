/*
 * Confirm button for cancelling an upload: it closes the confirmation dialog, shows a progress
 * dialog and asks the activity to cancel the upload named by the item's title.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class CancelUploadConfirmListener implements DialogInterface.OnClickListener {
	private final PhotoRowItem2 item;
    final ScanToCloudMainActivity activity;
	CancelUploadConfirmListener(ScanToCloudMainActivity scantocloud, PhotoRowItem2 item1) {
		this.activity = scantocloud;
		item=item1;
	
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the dialog
		dialog.dismiss();
		// Kept in activity.progressDialog so that CancelUploadReceiver can dismiss it when the
		// cancel result comes back.
		activity.progressDialog = ProgressDialog.show(activity, null,
				activity.getResources().getString(R.string.progress_dialog_cancel_upload));
		activity.cancelUpload(item.getTitle());
	}
}
