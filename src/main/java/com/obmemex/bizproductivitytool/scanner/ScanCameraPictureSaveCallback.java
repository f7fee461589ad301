/*
 * Writes each JPEG from the camera into the activity's save directory, rotates the saved image to
 * match the orientation state, adds it to the photo list and restarts the preview. When
 * captureDone is set, it then opens ProcessImageActivity with all photos so far. Whether or not
 * saving succeeded, it schedules the focus reset after 400 ms, cancels auto-focus and sets the
 * shared sessionCount back to 0, so the next touch can begin a new focus round.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.beans.Photo;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class ScanCameraPictureSaveCallback implements Camera.PictureCallback {
    
	final ScanToCloudCameraPreviewActivity activity;
	
    ScanCameraPictureSaveCallback(ScanToCloudCameraPreviewActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    	try {
            Date d = new Date();
            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
            // Name is the capture time to the second, so a shot at 14:05:09 ends in 140509; a later
            // shot in the same second gets a numbered suffix so the earlier file is kept.
            String fileName = ft.format(d);
            SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String modifiedTime = fd.format(d);
   		 	Logger.logDebugWithTag("Scan", "modifiedTime="+modifiedTime);
   		 	// degree stays 0 if previewState is anything other than 1 to 4.
   		 	int degree = 0;
   		 	// rotation needed for the device orientation state
   		 	switch (activity.previewState) {
				case 1:
					degree = 90;
					break;
				case 4:
					degree = 0;
					break;
				case 3:
					degree = 180;
					break;
				case 2:
					degree = 270;
					break;
			}
			Logger.logDebugWithTag("BizProductivityTools", "degree: "+degree);
			
			// The directory path this returns is the folder that every candidate file name below
			// is built in.
			String imageFilePath = StorageUtil.prepareDirectory(activity.savePath);
			Uri imageFileUri = Uri.parse(imageFilePath);
            String tempFileNamePath = imageFilePath+"/"+fileName+".jpg";
            // Suffixes count up from 1 until a free name is found, so a third shot within the same
            // second is saved as name_2.jpg.
            for (int i = 1; new File(tempFileNamePath).exists(); i++) {
                tempFileNamePath = imageFilePath+"/"+fileName+"_"+i+".jpg";
            }
            Photo photo = new Photo(null, tempFileNamePath);
            // The entry is listed only after the write; if the write throws, no entry is added and
            // rotation, preview restart and navigation are skipped.
            FileOutputStream fos = new FileOutputStream(tempFileNamePath);
            try {
                fos.write(data);
            } finally {
                // Closing in finally releases the stream even when write throws, and the exception
                // still reaches the catch blocks below.
                fos.close();
            }
            activity.photoList.add(photo);
            
            // Rotation works on the file already written to disk, using the degree chosen above.
            BitmapUtil.rotateAndSaveBitmap(activity, tempFileNamePath, degree);
      		Logger.logDebugWithTag("Camera", "->cam angle="+activity.cameraPreview.getOrientation());

            Logger.logDebugWithTag("ScanToCloudCameraPreviewActivity", "onPictureTaken - wrote bytes: " + data.length);
            
            // The preview has to be restarted here because the camera stops its preview once a
            // picture has been taken.
            activity.restartPreview();
            
            if (activity.photoList.size() > 0) {
            	// captureDone decides whether capture ends here, with every photo so far sent on
            	// for processing; otherwise the camera stays open for more shots.
            	if (activity.captureDone) {
	    			Intent intent = new Intent(activity, ProcessImageActivity.class);
	    			intent.putParcelableArrayListExtra("individualPhoto", activity.photoList);
	    			intent.putExtra("origin", AppConstants.ORIGIN_SCAN);
	    			intent.putExtra("groupName", activity.groupName);
	    			intent.putExtra("groupId", activity.groupId);
	    			intent.putExtra("edit_scan", activity.editScanMode);
			   		intent.putExtra("IS_DEFAULT_APTH", activity.defaultPathType);		    	    		
	    			activity.startActivity(intent);
            	}
    		}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logDebugWithTag("ScanToCloudCameraPreviewActivity", "onPictureTaken - jpeg");
        
  	  	// A Handler made here posts to the looper of the thread running this callback, and the 400
  	  	// ms delay keeps the focus square visible briefly before the reset hides it.
  	  	Handler viewMoveHandler = new Handler();  	  	 
  	  	viewMoveHandler.postDelayed(new ScanCameraFocusResetRunnable(this), 400);  	  
  	  
  	  	camera.cancelAutoFocus();
  	  	// Going back to 0 lets the touch listener start auto-focus on the next press.
  	  	ScanToCloudCameraPreviewActivity.sessionCount = 0;
    }
}
