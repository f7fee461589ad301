/*
 * Closes the clicked dialog, then leaves the preview through NavUtils.navigateUpFromSameTask,
 * which starts the activity's declared parent and finishes this activity.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;
import android.support.v4.app.NavUtils;

/**
 * Dismisses the dialog and navigates up from the preview.
 */
class NavigateUpClickListener implements DialogInterface.OnClickListener {

	final SnapPhotoPreviewActivity activity;
	
	NavigateUpClickListener(SnapPhotoPreviewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface vv, int arg1) {
		vv.dismiss();

		NavUtils.navigateUpFromSameTask(activity);
	}
}
