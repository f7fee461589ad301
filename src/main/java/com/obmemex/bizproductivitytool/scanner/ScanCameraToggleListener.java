/*
 * Each click flips the activity between two modes: previewActive true shows the multiple-photo
 * icon and the photo count, and false shows the single icon and hides the count.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;

import com.obmemex.bizproductivitytool.R;

class ScanCameraToggleListener implements View.OnClickListener {

	final ScanToCloudCameraPreviewActivity activity;
	
	ScanCameraToggleListener(ScanToCloudCameraPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (!activity.previewActive) {
			activity.previewActive = true;
			activity.toggleButton.setImageDrawable(
					activity.getResources().getDrawable(R.drawable.toggle_btn_multiple));
			activity.photoCountText.setVisibility(View.VISIBLE);
		} else {
			activity.previewActive = false;
			activity.toggleButton.setImageDrawable(
					activity.getResources().getDrawable(R.drawable.toggle_btn_single));
			// GONE rather than INVISIBLE lets the layout take back the space the count used.
			activity.photoCountText.setVisibility(View.GONE);
		}
	}
}
