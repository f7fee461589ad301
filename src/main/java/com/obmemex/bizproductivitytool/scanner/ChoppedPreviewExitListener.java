/*
 * Abandons the preview when its dialog button is pressed: it clears temporary state, marks nothing
 * as unsaved, returns to the scan preview and finishes the activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.StorageUtil;

class ChoppedPreviewExitListener implements DialogInterface.OnClickListener {
	final ChoppedImagePreviewActivity activity;

	// Exit Button Listener if User quit the Preview Action
	ChoppedPreviewExitListener(ChoppedImagePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		dialog.dismiss();
		if (ChoppedImagePreviewActivity.tempRowItemPaths != null) {
			ChoppedImagePreviewActivity.tempRowItemPaths.clear();
		}
		// With exactly one photo row the image_temp folder is kept; any other count, zero
		// included, deletes it.
		if (ChoppedImagePreviewActivity.photoRowItems.size() != 1) {
			StorageUtil.deletePath(StorageUtil.buildTypePath(111)
					+ "/image_temp/");
		}
		activity.hasUnsavedChanges = false;
		activity.openScanPreview();
		activity.finish();
	}
}
