/*
 * Drives the shutter button by touch: a press shows the focus square and starts auto-focus, and a
 * release takes the photo once focus has succeeded. It works with ScanCameraAutoFocusCallback
 * through the static sessionCount (0 idle, 1 focusing, 2 focused, 3 failed). It also uses the
 * activity's orientationEnabled flag, which is false while the finger is down. When photoCount is
 * 10, touches show the confirm dialog instead.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obmemex.bizproductivitytool.R;

class ScanCameraTouchListener implements View.OnTouchListener {
		
	final ScanToCloudCameraPreviewActivity activity;
	
	ScanCameraTouchListener(ScanToCloudCameraPreviewActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		
		if(ScanToCloudCameraPreviewActivity.photoCount != 10) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// false marks the button as held; the focus callback reads this flag to tell
				// whether the release already happened, in which case it takes the photo itself.
				activity.orientationEnabled = false;
				
				activity.takePhotoButton.setPressed(true);
			
				activity.focusSquare.setVisibility(View.VISIBLE);						
	            // The focus square is a fixed 200 by 200 square centered in its parent.
	            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 200);
                
                activity.focusSquare.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_zoom));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                activity.focusSquare.setLayoutParams(layoutParams);
	            
				// A new focus round is not started while one is still pending (sessionCount 1) or
				// while isCapturing is 1.
				if(CameraPreview.autoFocusSupported && ScanToCloudCameraPreviewActivity.sessionCount != 1
						                           && activity.isCapturing != 1) {
					ScanToCloudCameraPreviewActivity.sessionCount = 1;
					activity.camera.autoFocus(new ScanCameraAutoFocusCallback(this));
				}
				break;
			case MotionEvent.ACTION_UP:
				activity.takePhotoButton.setPressed(false);
				// take the photo once focused, or right away when auto-focus is not supported
				if((!activity.orientationEnabled && ScanToCloudCameraPreviewActivity.sessionCount == 2)
					|| !CameraPreview.autoFocusSupported) {
					activity.takePhoto();
				}
				activity.orientationEnabled = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				activity.takePhotoButton.setPressed(false);
				// Cancelling and setting sessionCount to 0 makes any late focus result be ignored
				// and lets the next press focus again.
				activity.camera.cancelAutoFocus();
				ScanToCloudCameraPreviewActivity.sessionCount = 0; 
				break;
			}
		} else {
			// isLocked keeps repeated touches from showing the dialog more than once, and
			// ScanCameraDialogListener clears it.
			if(activity.confirmDialogBuilder != null && !activity.isLocked) {					
				activity.isLocked = true;
                activity.confirmDialogBuilder.show();
			}
		}
	
		// Returning true consumes every touch, so this view keeps receiving the up and cancel
		// events that follow a down.
		return true;
	}
}
