/*
 * When the done view is clicked, this cancels any saving dialog. If photos were captured, it opens
 * ScanPreviewActivity for a result with the same extras that ScanCameraDialogListener sends.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Intent;
import android.view.View;

class ScanCameraDoneListener implements View.OnClickListener {

	final ScanToCloudCameraPreviewActivity activity;
	
	ScanCameraDoneListener(ScanToCloudCameraPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View s) {
		// savingDialog can be null, so it is checked before cancel.
		if(activity.savingDialog!=null)	activity.savingDialog.cancel();
		// With no photos, nothing is started and the camera screen remains.
		if (activity.photoList.size() > 0) {     	
      		Intent intent = new Intent(activity, ScanPreviewActivity.class);
     		intent.putParcelableArrayListExtra("photoList", activity.photoList);
     		intent.putExtra("groupName", activity.groupName);
			intent.putExtra("groupId", activity.groupId);
			intent.putExtra("edit_scan", activity.editScanMode);
			intent.putExtra("IS_DEFAULT_APTH", activity.defaultPathType);
			intent.putExtra("isSave", activity.isSave);
			intent.putExtra("isEditPageChange", activity.isEditPageChange);
			intent.putExtra("havedCopy", activity.havedCopy);
			intent.putParcelableArrayListExtra("photoRowItems", activity.photoRowItems);
			activity.startActivityForResult(intent, 0);
 		}
	}
}
