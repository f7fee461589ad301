/*
 * Puts a snap row back into the main list's adapter at the position given at construction when the
 * dialog button is clicked.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

/**
 * This class is a listener to restore the snap.
 *
 */
class RestoreSnapListener implements DialogInterface.OnClickListener {
    final SnapMainActivity activity;

    private final PhotoRowItem2 item;
    private final int position;

    RestoreSnapListener(final SnapMainActivity activity, final PhotoRowItem2 item,
            final int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // A negative position means the item is absent, so an item already in the adapter is not
        // inserted twice.
        if (activity.snapAdapter.getPosition(item) < 0) {
            activity.snapAdapter.insert(item, position);
        }
    }
}
