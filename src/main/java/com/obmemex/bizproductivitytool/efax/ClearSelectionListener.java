package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class ClearSelectionListener implements DialogInterface.OnClickListener {
    final EFaxMainActivity activity;

    ClearSelectionListener(EFaxMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the key and refreshing makes the rows redraw with no selected fax before the
        // dialog closes.
        this.activity.cachedKey = null;
        this.activity.faxAdapter.notifyDataSetChanged();
        dialog.dismiss();

    }
}
