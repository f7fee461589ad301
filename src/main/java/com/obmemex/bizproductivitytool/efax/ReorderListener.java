package com.obmemex.bizproductivitytool.efax;

import com.obmemex.bizproductivitytool.beans.EfaxEntry;

/**
 * Drag-sort drop handler. It moves the entry at from by removing it and inserting it at to,
 * counted in the list after removal.
 */
class ReorderListener implements com.mobeta.android.dslv.o {
    final IDDeFaxListActivity activity;

    ReorderListener(IDDeFaxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a_(int from, int to) {
        EfaxEntry item = this.activity.adapter.getItem(from);

        this.activity.adapter.notifyDataSetChanged();
        this.activity.adapter.remove(item);
        this.activity.adapter.insert(item, to);

    }
}
