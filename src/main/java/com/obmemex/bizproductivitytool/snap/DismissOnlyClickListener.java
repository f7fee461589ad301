/*
 * Closes the clicked dialog and does nothing more; the stored activity is not used by the click.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

/**
 * Click to dismiss the dialog.
 */
class DismissOnlyClickListener implements DialogInterface.OnClickListener {

	final SnapPhotoPreviewActivity activity;
	
	DismissOnlyClickListener(SnapPhotoPreviewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface vv, int which) {
		vv.dismiss();
	}
}
