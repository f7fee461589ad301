/*
 * Confirm handler that closes the clicked dialog and an optional extra dialog, shows a
 * "Processing" progress, then runs ScanPreviewSaveTask with "true".
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.Dialog;
import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
	final ScanPreviewActivity activity;
	private final Dialog dialog;

	ConfirmDismissListener(ScanPreviewActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The extra dialog is optional; a null one is skipped.
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
		activity.showProgress("Processing");
		new ScanPreviewSaveTask(activity).execute(String.valueOf(true));

	}

}
