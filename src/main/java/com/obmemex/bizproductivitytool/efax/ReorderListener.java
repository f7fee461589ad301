/*
 * Moves a dropped fax entry in the adapter: the entry at from is removed and then inserted at to,
 * so to counts positions after the removal.
 */
package com.obmemex.bizproductivitytool.efax;

import com.obmemex.bizproductivitytool.beans.EfaxEntry;

class ReorderListener implements com.mobeta.android.dslv.DragSortListView.DropListener {
    final EFaxMainActivity activity;

    ReorderListener(EFaxMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        EfaxEntry item = (EfaxEntry) this.activity.faxAdapter.getItem(from);

        this.activity.faxAdapter.notifyDataSetChanged();
        this.activity.faxAdapter.remove(item);
        this.activity.faxAdapter.insert(item, to);

    }
}
