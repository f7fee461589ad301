/*
 * After a picture is saved, this runs with a delay: it hides the focus square and sets isCapturing
 * to 0, which the touch listener checks before starting auto-focus again.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;

class ScanCameraFocusResetRunnable implements Runnable {
		
	final ScanCameraPictureSaveCallback pictureCallback;
	
	ScanCameraFocusResetRunnable(ScanCameraPictureSaveCallback pictureCallback) {
		this.pictureCallback = pictureCallback;
	}
	
	@Override
	public void run() {
		pictureCallback.activity.focusSquare.setVisibility(View.INVISIBLE);
		pictureCallback.activity.isCapturing = 0;
	}
}
