/*
 * A picture callback that does nothing with the image bytes and only stores the activity; writing
 * the photo file is done by ScanCameraPictureSaveCallback.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.hardware.Camera;

class ScanCameraPictureCallback implements Camera.PictureCallback {
    
    final ScanToCloudCameraPreviewActivity activity;
    
    ScanCameraPictureCallback(ScanToCloudCameraPreviewActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    	// the picture data is not used here
    }

}
