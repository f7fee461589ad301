/*
 * Handles a removal from the drag-sort page list by taking the page out of the adapter at once and
 * asking for confirmation; OK hands the page to DeletePageConfirmListener, and Cancel hands it
 * with its index to DeletePageUndoListener to put it back.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.AlertDialog;

import com.mobeta.android.dslv.DragSortListView;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.ScanItem;
import com.obmemex.bizproductivitytool.util.Logger;

class DeletePageListener implements DragSortListView.RemoveListener {

    final ScanPreviewActivity activity;
    DeletePageListener(ScanPreviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void remove(final int which) {
    	Logger.logDebugWithTag("ScanPreview", "->remove="+which);
    	final ScanItem item=(ScanItem) activity.adapter.getItem(which);
    	// The page leaves the adapter before the prompt appears, so Cancel must reinsert it and OK
    	// only has to delete its files.
    	activity.adapter.remove(item);
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.dialog_title_delete_page));
		builder.setMessage(activity.getResources().getString(R.string.dialog_msg_delete_page));
		// Not cancelable, so back or an outside tap can't close the prompt without one of the two
		// button handlers running.
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getResources().getString(R.string.dialog_note_OK), new DeletePageConfirmListener(this,item));
		builder.setNegativeButton(activity.getResources().getString(R.string.dialog_note_Cancel), new DeletePageUndoListener(this,item,which));
		
		builder.show();
    }

}
