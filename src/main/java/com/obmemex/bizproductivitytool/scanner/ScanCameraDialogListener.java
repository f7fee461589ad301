/*
 * When the dialog's button is pressed, this unlocks the camera activity and dismisses the dialog.
 * If at least one photo was captured, it then opens ScanPreviewActivity for a result, passing the
 * photo list, group and edit state as extras.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;
import android.content.Intent;

class ScanCameraDialogListener implements DialogInterface.OnClickListener {

	final ScanToCloudCameraPreviewActivity activity;
	
	ScanCameraDialogListener(ScanToCloudCameraPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The touch listener sets isLocked when it shows the confirm dialog at the photo limit,
		// and clearing it lets a later touch show the dialog again.
		activity.isLocked = false;
		dialog.dismiss();
		// With an empty list nothing opens and the camera screen stays in front.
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
