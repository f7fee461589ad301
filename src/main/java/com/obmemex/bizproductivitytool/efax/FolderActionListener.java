/*
 * Dialog button handler that moves the fax at a list position into a chosen folder, after closing
 * the dialog and releasing the click lock.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.NetworkUtils;

class FolderActionListener implements DialogInterface.OnClickListener {
	final EFaxMainActivity activity;
	private final String folder;
	private final int position;

	FolderActionListener(EFaxMainActivity activity, String folder, int position) {
		this.activity = activity;
		this.folder = folder;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.clickLocked = false;
		// The move task starts only when a network is available; otherwise the click just closes
		// the dialog and the fax stays put.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			new EFaxMoveToFolderTask(activity).execute(activity.faxType, folder, Integer.valueOf(position));
		}
	}
}
