/*
 * Forwards a click on a row's cancel button to the adapter's ItemActionListener, passing the item
 * bound when that row was drawn.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.view.View;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class CancelClickListener implements View.OnClickListener {
    final CloudFileAdapter adapter;
    private final PhotoRowItem2 item;

    CancelClickListener(CloudFileAdapter adapter, PhotoRowItem2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    public void onClick(View view) {
        adapter.itemActionListener.onCancelRequested(item);
    }
}
