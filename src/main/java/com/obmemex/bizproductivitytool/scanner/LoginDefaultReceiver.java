/*
 * Receives the default-account login result for BrowseCloudScan. On success, status 0, it drops
 * from photoRowItems the first row whose path matches each selected photo, then opens
 * ScanPreviewActivity for result, passing the photos, group name and id, row items and edit flags
 * as extras. On failure it shows a short toast naming the pending account.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.Photo;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.Iterator;

class LoginDefaultReceiver extends BroadcastReceiver {

	final BrowseCloudScan scan;
	LoginDefaultReceiver(BrowseCloudScan scan) {
		this.scan = scan;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the default-account login that openScanPreview started is answered here, not the
		// logins of the browsing screen before it.
		if (scan.pendingAccountName == null) {
			return;
		}
		// A missing status extra defaults to 0 and so counts as success.
		int loginStatus = intent.getIntExtra(AppConstants.EXTRA_LOGIN_STATUS, 0);
		if (loginStatus == 0) {
			Logger.logWarningWithTag("BizProductivityTools",
					"***** login default account success");
			for (Photo pot : scan.photos) {
				// Checked for each photo because photoRowItems may be null or empty.
				if (scan.photoRowItems != null && scan.photoRowItems.size() > 0) {
					for (Iterator<PhotoRowItem> iterator2 = scan.photoRowItems
							.iterator(); iterator2.hasNext();) {
						PhotoRowItem ri = (PhotoRowItem) iterator2.next();
						if (pot.getPath().equals(ri.getPath())) {
							// The break right after remove is required: advancing the iterator
							// after List.remove would throw ConcurrentModificationException, and
							// it also limits removal to the first matching row per photo.
							scan.photoRowItems.remove(ri);
							break;
						}
					}
				}

			}

			scan.resumed = false;
			Intent pipi = new Intent(scan,
					ScanPreviewActivity.class);
			pipi.putParcelableArrayListExtra("photoList",
					scan.photos);
			pipi.putExtra("groupName",
					scan.scanFolderName);
			pipi.putExtra("groupId",
					scan.groupId);
			pipi.putParcelableArrayListExtra(
					"photoRowItems", scan.photoRowItems);
			pipi.putExtra("edit_scan",
					scan.editScanMode);
			pipi.putExtra("IS_DEFAULT_APTH",
					scan.isDefaultPath);
			pipi.putExtra("isSave",
					scan.saveRequested);
			pipi.putExtra("isEditPageChange",
					scan.editPageChanged);
			pipi.putExtra("havedCopy",
					scan.haveCopy);
			scan.startActivityForResult(pipi, 0);

		} else {
			Logger.logWarningWithTag("BizProductivityTools",
					"***** login default account failed");
			Toast.makeText(
					scan,
					String.format(
							scan.getResources().getString(
									R.string.account_login_error_msg),
							scan.pendingAccountName), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
