/*
 * Receives the rename result broadcast: it closes the processing dialog, and unless the upload
 * result is -1 it rewrites photo names from the old name to the new one, sets groupName, shows the
 * new name with the photo count in the title, and rebuilds the list.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.Logger;

class UpdateReceiver extends BroadcastReceiver {

	final ScanPreviewActivity activity;

	UpdateReceiver(ScanPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing result extra defaults to 0, which counts as success.
		long ret = intent.getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0);
		String newName = intent.getStringExtra(AppConstants.KEY_NEW_FILE_NAME);
		String oldName = intent.getStringExtra(AppConstants.KEY_OLD_FILE_NAME);
		// processingDialog may not have been created, so it is checked first.
		if (activity.processingDialog != null) {
			activity.processingDialog.dismiss();
		}

		if (ret != -1) {
			Logger.logDebugWithTag("BizProductivityTools", "received: " + ret
					+ ", update layout");
			activity.replaceInPhotoNames(oldName, newName);
			activity.groupName = newName;
			activity.titleMenuItem.setTitle(activity.groupName
					+ " (" + activity.photoList.size() + ")");
			activity.setupListView();

		} else {
			Toast.makeText(context, "handle failed cases here", Toast.LENGTH_SHORT).show();
		}

	}

}
