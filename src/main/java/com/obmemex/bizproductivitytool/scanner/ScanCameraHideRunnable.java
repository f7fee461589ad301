/*
 * Hides the activity's focus square when run; unlike ScanCameraFocusResetRunnable, it leaves
 * isCapturing as it is.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;

class ScanCameraHideRunnable implements Runnable {
				
	final ScanToCloudCameraPreviewActivity activity;
		
	ScanCameraHideRunnable(ScanToCloudCameraPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.focusSquare.setVisibility(View.INVISIBLE);
	}
}
