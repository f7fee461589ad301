/*
 * Cancel handler of the delete-page prompt that reinserts the removed page into the adapter at the
 * index it was taken from, leaving its files untouched.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.ScanItem;

class DeletePageUndoListener implements DialogInterface.OnClickListener {

	final DeletePageListener owner;
	private final ScanItem item;
	private final int position;

	DeletePageUndoListener(DeletePageListener owner, ScanItem item, int which) {
		this.owner = owner;
		this.item = item;
		this.position = which;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.adapter.insert(item, position);
	}

}
