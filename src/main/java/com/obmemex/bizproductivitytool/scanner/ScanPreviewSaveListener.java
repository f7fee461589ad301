/*
 * On the save button, this shows a processing dialog and saves the scan. With a signed-in account
 * and a network, it either asks how to save or checks cloud storage through StorageCheckTask,
 * whose result ScanPreviewSaveHandler turns into a save. With no account, it saves at once,
 * passing true. The dialog is dismissed in every case.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;
import android.os.Handler;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

class ScanPreviewSaveListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	
	ScanPreviewSaveListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showProgress("Processing");
		
		// An account id of 0 or less counts as not signed in.
		if(CloudUtil.getCurrentAccountId(activity) > 0) {
			if (NetworkUtils.isNetworkAvailable(activity)) {
				// Only mobile data without roaming allowed opens the choice dialog; any other connection checks
				// cloud storage first.
				if (NetworkUtils.checkNetworkOrShowDialog(activity)
						&& !NetworkUtils.isWifiConnected(activity)
						&& !NetworkUtils.isRoamingAllowed(activity)) {
					activity.showSaveChoiceDialog();
				} else {					
					Handler handler2 = new ScanPreviewSaveHandler(this);
					StorageCheckTask task2 = new StorageCheckTask(activity, handler2);
					task2.execute();
				}
			} else {
				// With no network, only the no-network dialog is shown and nothing is saved.
				activity.showNoNetworkDialog(activity, null);
			}
		} else {
			activity.navigating = false;
		    new ScanPreviewSaveTask(activity).execute(String.valueOf(true));
		}
		
		dialog.dismiss();
	}
}
