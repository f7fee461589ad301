/*
 * Receives the result of an auto-focus request started from a touch and advances the shared static
 * sessionCount: 2 when focus succeeded, 3 when it failed.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.hardware.Camera;

class ScanCameraAutoFocusCallback implements Camera.AutoFocusCallback {
		
	final ScanCameraTouchListener listener;
	
	ScanCameraAutoFocusCallback(ScanCameraTouchListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Only a pending request (sessionCount 1) is acted on, so a result arriving after a cancel
		// reset it to 0 does nothing.
		if(ScanToCloudCameraPreviewActivity.sessionCount == 1) {
			listener.activity.onCaptureFinished(success);
			if(success) {
				ScanToCloudCameraPreviewActivity.sessionCount = 2;
				if(listener.activity.orientationEnabled) {
					// the button was already released, take the picture now
					listener.activity.takePhoto();
				}
			} else {
				ScanToCloudCameraPreviewActivity.sessionCount = 3;
			}
		}		
	}
}
