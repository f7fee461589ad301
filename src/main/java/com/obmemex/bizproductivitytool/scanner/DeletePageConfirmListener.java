/*
 * Positive-button handler of the delete-page prompt: the page has already left the adapter, so
 * confirming deletes its original and image files and sets the title to the new page count.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.ScanItem;
import com.obmemex.bizproductivitytool.util.StorageUtil;

class DeletePageConfirmListener implements DialogInterface.OnClickListener {

	final DeletePageListener owner;
	private final ScanItem item;

	DeletePageConfirmListener(DeletePageListener owner, ScanItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only items with a positive id flag the scan as edited by setting editScan to 1.
		if (item.getId() > 0) {
			owner.activity.editScan = 1;
		}
		StorageUtil.deletePath(item.getOriginalPath());
		StorageUtil.deletePath(item.getImagePath());
		owner.activity.titleMenuItem
				.setTitle(owner.activity.groupName
						+ " (" + owner.activity.adapter.getCount() + ")");
	}
}
