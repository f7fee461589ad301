/*
 * Confirm handler for cancelling an upload. It closes the question dialog, shows a progress dialog
 * and asks the activity to cancel the upload named by the item's title.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class CancelUploadListener implements
		android.content.DialogInterface.OnClickListener {
	final PDFMainActivity activity;
	private final PhotoRowItem2 item;

	CancelUploadListener(PDFMainActivity pdfmainactivity, PhotoRowItem2 photorowitem2) {
		activity = pdfmainactivity;
		item = photorowitem2;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		// It is kept in activity.progressDialog so that UploadProgressReceiver can dismiss it when
		// a result arrives.
		activity.progressDialog = ProgressDialog.show(activity, null, activity
				.getResources().getString(
						R.string.progress_dialog_cancel_upload));
		activity.cancelUpload(item.getTitle());
	}
}
