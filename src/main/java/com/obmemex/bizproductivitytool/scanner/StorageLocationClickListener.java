/*
 * Handles a tap in the local storage list by opening BrowseLocalScan for either device storage or
 * the SD card. Both rows pass the same session state from ScannerLocalStorageActivity: group name
 * and id, page items, edit, save and page-change flags, the default-path flag and the copy flag.
 * Each also passes its root path and a "dev" or "sd" type.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.DialogHelper;

import java.io.File;

class StorageLocationClickListener implements AdapterView.OnItemClickListener {

	final ScannerLocalStorageActivity activity;
	
	StorageLocationClickListener(ScannerLocalStorageActivity scannerlocalstorage) {
		this.activity = scannerlocalstorage;
		
	}
	    @Override
		public void onItemClick(AdapterView<?> parent, View urlView, int position,
				long id) {
			// Without devicePath the device row is left out, so the list starts at row 1.
			if (activity.devicePath == null) position++;
			// Example: when devicePath is null, tapping the first visible row gives position 0,
			// which is shifted to 1, so the SD card branch runs.
			if (position == 0) {
				Intent scanIntent = new Intent(activity, BrowseLocalScan.class);
				scanIntent.putExtra("inputPath", activity.devicePath);
				scanIntent.putExtra("type", "dev");
				scanIntent.putExtra(AppConstants.KEY_GROUP_NAME,
						activity.selectedPath);
				// The group id is sent under KEY_UPLOAD_RESULT, the same key the download and
				// cancel receivers read group ids from.
				scanIntent.putExtra(AppConstants.KEY_UPLOAD_RESULT,
						activity.groupId);
				scanIntent.putParcelableArrayListExtra("photoRowItems",
						activity.photoRowItems);
				scanIntent.putExtra("edit_scan", activity.editScan);
				scanIntent.putExtra("IS_DEFAULT_APTH", activity.defaultPath);
				scanIntent.putExtra("isSave", activity.isSave);
				scanIntent
						.putExtra("isEditPageChange", activity.editPageChanged);
				scanIntent.putExtra("havedCopy", activity.hasCopy);
				activity.startActivity(scanIntent);
			}
			// A separate if rather than else-if; after the shift only one of the two positions can
			// match.
			if (position == 1) {
				File sdDirectory = new File(activity.sdCardPath);
				// The SD card is browsed only if its folder exists and can be read; otherwise a
				// file-not-found dialog is shown.
				if (sdDirectory.exists() && sdDirectory.canRead()) {
					Intent scanIntent = new Intent(activity,
							BrowseLocalScan.class);
					scanIntent.putExtra("inputPath", activity.sdCardPath);
					scanIntent.putExtra("type", "sd");
					scanIntent.putExtra(AppConstants.KEY_GROUP_NAME,
							activity.selectedPath);
					scanIntent.putExtra(AppConstants.KEY_UPLOAD_RESULT,
							activity.groupId);
					scanIntent.putParcelableArrayListExtra("photoRowItems",
							activity.photoRowItems);
					scanIntent.putExtra("edit_scan",
							activity.editScan);
					scanIntent.putExtra("IS_DEFAULT_APTH", activity.defaultPath);
					scanIntent.putExtra("isSave", activity.isSave);
					scanIntent.putExtra("isEditPageChange",
							activity.editPageChanged);
					scanIntent.putExtra("havedCopy", activity.hasCopy);
					activity.startActivity(scanIntent);
				} else {
					DialogHelper.showFileNotFoundDialog(
							activity, activity);
				}
			}
		}
}
