/*
 * Starts work on a chosen snap: it stores the item on the activity, clears the cancel flag, shows
 * the download progress dialog, then calls deleteSnapFile with the item's id and title.
 */
package com.obmemex.bizproductivitytool.snap;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

/**
 * This class starts select snap event.
 *
 *
 */
class SnapSelectListener implements DialogInterface.OnClickListener {
    final SnapMainActivity activity;

    private final PhotoRowItem2 item;

    SnapSelectListener(final SnapMainActivity activity, final PhotoRowItem2 item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.pendingItem = item;
        // The flag is reset so a cancel from an earlier selection does not carry into this one.
        activity.downloadCancelled = false;
        activity.showDownloadProgressDialog();
        SnapMainActivity.downloadProgressDialog.show();
        // The id string is parsed with Long.valueOf, so a non-numeric id throws
        // NumberFormatException.
        activity.deleteSnapFile(Long.valueOf(activity.pendingItem.getId()),
                activity.pendingItem.getTitle());
    }
}
