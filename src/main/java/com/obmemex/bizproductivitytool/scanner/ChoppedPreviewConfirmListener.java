/*
 * Dialog button handler that closes its dialog and then starts a ChoppedPreviewSaveTask with an
 * empty argument array, since the save reads everything from the activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class ChoppedPreviewConfirmListener implements DialogInterface.OnClickListener {
	final ChoppedImagePreviewActivity activity;

	// Confirm Button Listener
	ChoppedPreviewConfirmListener(ChoppedImagePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		dialog.dismiss();

		ChoppedPreviewSaveTask choppedPreviewSaveTask = new ChoppedPreviewSaveTask(activity);
		choppedPreviewSaveTask.execute(new String[] {});
	}

}
