/*
 * Dialog button handler that only dismisses the dialog it belongs to; the stored activity
 * reference is never read here.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class ChoppedPreviewDismissListener implements DialogInterface.OnClickListener {
	final ChoppedImagePreviewActivity activity;

	// Close Button Listener
	ChoppedPreviewDismissListener(ChoppedImagePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		dialog.dismiss();
		
	}

}
