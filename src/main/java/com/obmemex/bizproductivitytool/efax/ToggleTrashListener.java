/*
 * Dialog button handler that sends a fax to trash, or takes it out when trash is the current
 * folder, after releasing the click lock and dismissing the dialog.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.NetworkUtils;

class ToggleTrashListener implements DialogInterface.OnClickListener {
	final EFaxMainActivity activity;
	private final int position;

	ToggleTrashListener(EFaxMainActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.clickLocked = false;
		dialogInterface.dismiss();
		// Without a network no task starts and the fax stays where it is.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			if (activity.faxType.equals("EFAX_SELECT_TRASH")) {
				// From trash the target folder argument is null rather than a folder name.
				new EFaxMoveToFolderTask(activity).execute(activity.faxType, null, Integer.valueOf(position));
			} else {
				new EFaxMoveToFolderTask(activity).execute(activity.faxType, "EFAX_SELECT_TRASH", Integer.valueOf(position));
			}
		}
	}
}
