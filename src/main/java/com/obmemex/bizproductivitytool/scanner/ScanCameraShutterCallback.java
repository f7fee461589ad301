/*
 * A shutter callback whose onShutter is empty, so nothing happens at the moment of capture; it
 * only stores the activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.hardware.Camera;

class ScanCameraShutterCallback implements Camera.ShutterCallback {
    
    final ScanToCloudCameraPreviewActivity activity;
    
    ScanCameraShutterCallback(ScanToCloudCameraPreviewActivity activity)  {
    	this.activity = activity;
    }
    
    @Override
    public void onShutter() {
    }

}
