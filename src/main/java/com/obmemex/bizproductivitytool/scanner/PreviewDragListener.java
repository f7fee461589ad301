/*
 * Drop handler for the preview's drag-sort list: it marks the scan as edited and moves the dragged
 * item to its new index.
 */
package com.obmemex.bizproductivitytool.scanner;

import com.obmemex.bizproductivitytool.beans.ScanItem;

class PreviewDragListener implements com.mobeta.android.dslv.DragSortListView.DropListener {

    final ScanPreviewActivity activity;

    PreviewDragListener(ScanPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        activity.editScan = 1;

        ScanItem scanItem = (ScanItem) activity.adapter.getItem(from);
        activity.adapter.notifyDataSetChanged();
        // The item is removed, then inserted at the target index. Example: from 1 to 3 in
        // [A,B,C,D] gives [A,C,D] and then [A,C,D,B].
        activity.adapter.remove(scanItem);
        activity.adapter.insert(scanItem, to);
    }
}
