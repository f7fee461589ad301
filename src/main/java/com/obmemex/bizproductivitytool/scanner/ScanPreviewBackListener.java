/*
 * On confirming back from the scan preview, this decides how to leave. A new group (groupId 0)
 * with a signed-in account and cloud save or upload needs a network: on mobile data without
 * roaming allowed it asks how to save, and otherwise it checks cloud storage and lets
 * ScanPreviewBackHandler save. Without an account or a cloud option, local-only work deletes the
 * cached group folder and goes up, while cloud work is saved with true. An existing group is saved
 * and the activity finishes.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.NavUtils;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

class ScanPreviewBackListener implements DialogInterface.OnClickListener {
	
	final ScanPreviewActivity activity;
	
	ScanPreviewBackListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.navigating = false;
		if (activity.groupId == 0L) {
			if(CloudUtil.getCurrentAccountId(activity) > 0 && (activity.isCloudSave || activity.isCloudUpload)) {
					
				if (NetworkUtils.isNetworkAvailable(activity)) {
					// Only mobile data without roaming allowed opens the choice dialog; wifi or
					// allowed roaming goes straight to the storage check.
					if (NetworkUtils.checkNetworkOrShowDialog(activity)
							&& !NetworkUtils.isWifiConnected(activity)
							&& !NetworkUtils.isRoamingAllowed(activity)) {
						activity.showSaveChoiceDialog();
					} else {
						activity.showProgress("Processing");
						Handler handler2 = new ScanPreviewBackHandler(this);
						StorageCheckTask task2 = new StorageCheckTask(activity, handler2);
						task2.execute();
					}
				} else {
					activity.showNoNetworkDialog(activity, null);
				}
				
			}else {
				activity.navigating = false;
				if(!activity.isCloudUpload && !activity.isCloudSave) {
					// Nothing is to be kept, so the cache folder named after the group is removed
					// before going up.
					StorageUtil.deletePath(activity.cachePath + activity.groupName);
					NavUtils.navigateUpFromSameTask(activity);
				} else {
					new ScanPreviewSaveTask(activity).execute(String.valueOf(true));
				}
			}
    		dialog.dismiss();
		} else {
			activity.navigating = false;
			activity.saveAndFinish();
		}
	}
}
