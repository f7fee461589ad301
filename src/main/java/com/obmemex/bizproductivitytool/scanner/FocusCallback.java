/*
 * Autofocus callback that, whatever the result, flags the preview as previewing and sets the
 * activity's static sessionCount to 2.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.hardware.Camera;

class FocusCallback implements Camera.AutoFocusCallback {
	final CameraPreview cameraPreview;

	FocusCallback(CameraPreview cameraPreview) {
		this.cameraPreview = cameraPreview;
	}

	public void onAutoFocus(boolean success, Camera camera) {
		// Mark autofocus as finished
		cameraPreview.setPreviewing(true);
		ScanToCloudCameraPreviewActivity.sessionCount = 2;
	}

}
