/*
 * Shows "Processing" progress and saves the previewed snap with saveSnapPhoto(true,false),
 * skipping the account, network and storage checks that ConfirmProcessingClickListener makes. Save
 * errors are only printed.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import java.io.IOException;

/**
 * Shows progress and saves the snap being previewed.
 */
class ProcessingClickListener implements DialogInterface.OnClickListener {

	final SnapPhotoPreviewActivity activity;
	
	ProcessingClickListener(SnapPhotoPreviewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int which) {

        try {
			activity.showProgress(true, "Processing");
			activity.saveSnapPhoto(true,false);

		} catch (IOException e) {
			e.printStackTrace();
		}
    
	}
}
