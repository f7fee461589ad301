/*
 * Long-press handler for fax list rows: it locks clicks, caches the row's efax type as the key,
 * then opens a restore dialog in the trash folder or a delete confirmation anywhere else.
 */
package com.obmemex.bizproductivitytool.efax;

import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.EfaxEntry;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final EFaxMainActivity activity;

	ItemLongClickListener(EFaxMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView arg0, View arg1, int position,
			long arg3) {

		activity.clickLocked = true;

		EfaxEntry data = (EfaxEntry) activity.faxAdapter.getItem(position);
		String key = data.getEfaxType();
		activity.cachedKey = key;
		if (activity.faxType.equals("EFAX_SELECT_TRASH")) {
			activity.showRestoreDialog(position, key);
		} else {
			activity.confirmDelete(position);
		}
		// Returning false reports the long press as not consumed, so the list may also deliver a
		// normal item click.
		return false;
	}
}
