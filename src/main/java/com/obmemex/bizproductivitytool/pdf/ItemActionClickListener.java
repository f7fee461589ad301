/*
 * Handles a choice in a row's action menu: index 0 removes the row, 1 opens the file and 2 sends
 * it to fax. An item in state 1 first goes through a download confirmation. In that case
 * sFirstLaunchFlag records which action DownloadResultReceiver should run afterwards.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.util.StorageUtil;

class ItemActionClickListener implements android.widget.AdapterView.OnItemClickListener {
	final PDFMainActivity activity;
	private final PhotoRowItem2 item;
	private final int position;

	ItemActionClickListener(PDFMainActivity pdfmainactivity, PhotoRowItem2 photorowitem2, int i) {
		activity = pdfmainactivity;
		item = photorowitem2;
		position = i;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// The state is read before the switch. A value of 1 routes open and fax through a cloud
		// download first.
		int j = item.getState();
		activity.menuOpen = false;
		switch (i) {
		case 0:
			activity.removeListener.remove(position);
			break;
		case 1:
			if (j == 1) {
				// The flag is set before the confirmation, so a successful download opens the file
				// by path.
				PDFMainActivity.sFirstLaunchFlag = 1;
				activity.confirmRoamingDownload(item);
			} else {
				String s = item.getTitle();
				// Files of owner "0" are kept under the default path, as DeleteConfirmListener finds them.
				String s2 = (new StringBuilder()).append(item.getPath().equals("0") ? StorageUtil.buildDefaultPath(222) : StorageUtil.buildTypePath(222)).append(s).toString();
				activity.openFile(s2);
			}
			break;
		case 2:
			if (j == 1) {
				PDFMainActivity.sFirstLaunchFlag = 2;
				activity.confirmRoamingDownload(item);
			} else {
				String s1 = item.getTitle();
				activity.sendToEFax(item, s1);
			}
			break;
		}
		// The menu is cancelled after any index, including values outside 0 to 2.
		activity.itemMenuDialog.cancel();
	}
}
