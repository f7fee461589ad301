/*
 * Button handler that closes the clicked dialog plus an optional second dialog, then re-enables
 * the save menu item when saveMenuItem is set.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.Dialog;
import android.content.DialogInterface;

class DismissEnableListener implements DialogInterface.OnClickListener {
	final ScanPreviewActivity activity;
	private final Dialog dialog;

	DismissEnableListener(ScanPreviewActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (this.dialog != null){
			this.dialog.dismiss();
		}
		
		if (activity.saveMenuItem != null) {
			activity.saveMenuItem.setEnabled(true);

		}
	}

}
