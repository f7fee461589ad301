/*
 * Closes the clicked dialog and an optional second dialog passed in at construction, then turns
 * the preview activity's save menu item back on.
 */
package com.obmemex.bizproductivitytool.snap;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialogs and re-enables the save menu item.
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {

	final SnapPhotoPreviewActivity activity;
	
	private final Dialog dialog;
	
	DismissDialogClickListener(SnapPhotoPreviewActivity activity,Dialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface vv, int which) {
		vv.dismiss();
        if (dialog != null) {
    		dialog.dismiss();
        }
        // saveMenuItem may be null, so it is enabled only when it is set.
        if (activity.saveMenuItem != null){	
        	activity.saveMenuItem.setEnabled(true);
        }
	}
}
