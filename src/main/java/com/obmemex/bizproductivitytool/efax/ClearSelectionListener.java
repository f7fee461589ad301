package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class ClearSelectionListener implements DialogInterface.OnClickListener {
    final IDDeFaxListActivity activity;

    ClearSelectionListener(IDDeFaxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the path and refreshing makes the rows redraw with no selected file before the
        // dialog closes.
        this.activity.selectedFilePath = null;
        this.activity.adapter.notifyDataSetChanged();
        dialog.dismiss();

    }
}
