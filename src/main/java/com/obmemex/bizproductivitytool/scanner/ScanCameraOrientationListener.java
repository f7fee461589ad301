/*
 * Turns device angle readings into one of four orientation states, which it keeps in the
 * activity's previewState. When the state changes, it tells the activity, passing the new value
 * first and the previous one second. ScanCameraPictureSaveCallback reads previewState to choose
 * how far to rotate a saved photo.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Context;
import android.view.OrientationEventListener;

import com.obmemex.bizproductivitytool.util.Logger;

class ScanCameraOrientationListener extends OrientationEventListener {
		
	final ScanToCloudCameraPreviewActivity activity;	
	
	public ScanCameraOrientationListener(ScanToCloudCameraPreviewActivity activity, Context context, int rate) {
		super(context, rate);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// The previous state is kept so the activity is only notified on a real change; a reading
		// of -1, which means the angle is unknown, leaves the state untouched.
		int currentState = activity.previewState;
		
		// map the device angle to one of the four orientation states
		if (orientation != -1) {
		    // Angles from 315 round to 44 give state 1, 225 to 314 give state 4, 135 to 224 give
		    // state 2, and 45 to 134 fall to state 3; for example, 200 gives state 2.
		    if (orientation >= 315 || orientation < 45) {
		         if (activity.previewState != 1) {
		             activity.previewState = 1;
		         }        
		    } else if (orientation < 315 && orientation >= 225) {
		        if (activity.previewState != 4) {
		            activity.previewState = 4;
		        }
		    } else if (orientation < 225 && orientation >= 135) {
		        if (activity.previewState != 2) {
		            activity.previewState = 2;
		        }
		    } else {
		        if (activity.previewState != 3) {
		            activity.previewState = 3;
		        }
		    }
		}
	    Logger.logDebugWithTag("ScanToCloudCameraPreviewActivity", "mOrientation="+activity.previewState);
		if(currentState != activity.previewState) {  		
			activity.onOrientationChanged(activity.previewState, currentState);      	
		}		
	}

}
