/*
 * Button handler that greys out the save menu item, closes the dialog, and calls saveDocument(0)
 * when the activity's isDefault or isSave flag is set.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class DisableAndSaveListener implements DialogInterface.OnClickListener {

	final ScanPreviewActivity activity;
	DisableAndSaveListener(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		if (activity.saveMenuItem != null){
			activity.saveMenuItem.setEnabled(false);
			
		}
		dialog.dismiss();
		if(activity.isDefault||activity.isSave){
			activity.saveDocument(0);
		}
	}
}
