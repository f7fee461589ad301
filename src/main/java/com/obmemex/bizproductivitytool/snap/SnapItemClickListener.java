/*
 * Handles a choice in the options dialog for one snap row, whose list position and item are fixed
 * at construction. The clicked position picks the action: 0 deletes through the activity's
 * removeListener, 1 opens the file, and any other position does nothing. In every case backPressed
 * is cleared and the activity's dialog is cancelled.
 */
package com.obmemex.bizproductivitytool.snap;

import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;

class SnapItemClickListener implements AdapterView.OnItemClickListener {

	final SnapMainActivity activity;

	private final int position;
	private final PhotoRowItem2 item;
	
	SnapItemClickListener(SnapMainActivity activity, int position, PhotoRowItem2 rowItem2) {
		this.activity = activity;
		this.position = position;
		this.item = rowItem2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        activity.backPressed = false;
        switch (position) {
        case 0:// delete
            // this.position is the snap row, not the clicked option's position parameter.
            activity.removeListener.remove(this.position);
            break;

        case 1:// open
            int fileState = item.getState();
            switch (fileState) {
            // State 1 starts a download with openingFile set, so DownloadCompleteReceiver opens
            // the file once it arrives; other states open the file directly by its title.
            case 1://undownloaded file
                
                activity.openingFile = true;
                activity.startDownload(item);
                break;

            default:
                String filePath = item.getTitle();
                activity.openDownloadedFile( filePath);
                break;
            }
            break;

        default:
            break;
        }
        activity.dialog.cancel();
	}
}
