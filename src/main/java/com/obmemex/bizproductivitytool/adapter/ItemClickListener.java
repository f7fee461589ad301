/*
 * Click handler bound to one PhotoRowItem2 that forwards a cancel press to the adapter's
 * CancelListener, reading that listener at click time.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.view.View;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class ItemClickListener implements View.OnClickListener {

    private final PhotoRowItem2 item;
    final FileListAdapter adapter;

    ItemClickListener(FileListAdapter adapter, PhotoRowItem2 item) {
    
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.adapter.listener.onCancelClick(item);
    }
}
