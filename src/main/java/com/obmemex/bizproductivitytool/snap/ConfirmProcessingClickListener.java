/*
 * Saves the previewed snap once the user confirms, choosing a path from the account and network
 * state. With an account id of zero or below it saves at once. Otherwise it may stop at a
 * no-network or roaming dialog, or it runs a StorageCheckTask whose result ProcessingResultHandler
 * handles.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.cloudlogin.StorageCheckTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

import java.io.IOException;

/**
 * Confirm the intent to save the snap being previewed.
 */
class ConfirmProcessingClickListener implements DialogInterface.OnClickListener {

	final SnapPhotoPreviewActivity activity;
	
	ConfirmProcessingClickListener(SnapPhotoPreviewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int which) {
        arg0.dismiss();

        try {
			activity.showProgress(true, "Processing");


			// An id above zero sends the save through the network checks and the storage check;
			// saveSnapPhoto(true,false) is used only in the else branch.
			if (CloudUtil.getCurrentAccountId(activity) > 0) {
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					activity.showNoNetworkDialog(activity, null);
				} else if (NetworkUtils.isMobileNetwork(activity) && NetworkUtils.isRoaming(activity) && !NetworkUtils.isRoamingAllowed(activity)) {
					
					// Mobile data while roaming, with roaming not allowed, ends here with a dialog
					// and no save.
					activity.showRoamingSaveDialog();

				} else {
					
					// The handler saves on success.
					ProcessingResultHandler resultHandler = new ProcessingResultHandler(this);
					// check the available cloud storage; the result goes to ProcessingResultHandler
					new StorageCheckTask(activity, resultHandler).execute();

				}
				
			} else {
				activity.saveSnapPhoto(true,false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
