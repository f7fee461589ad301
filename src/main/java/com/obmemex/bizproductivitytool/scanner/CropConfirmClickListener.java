/*
 * Commits a cropped scan. It saves the activity's current bitmap as a JPEG in the group's cropped
 * folder under a name with the temp prefix removed, and deletes the file that still carries the
 * prefix. It then opens the scan preview with the group, the edit flag and the page list.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Intent;
import android.view.View;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

class CropConfirmClickListener implements View.OnClickListener {

	final TransformedImagePreviewActivity activity;
	
	CropConfirmClickListener(TransformedImagePreviewActivity tranformimgactivity) {
		this.activity = tranformimgactivity;
		
	}
	@Override
	public void onClick(View v) {
		// Marks the session as edited; the value is passed on below as the edit_scan extra.
		activity.editScan = 1;
		String scanRootDir = StorageUtil.buildTypePath(111)
				+ AppConstants.SCAN_FOLDER + activity.groupName + "/cropped/";
		// Takes everything after the last "/temp_". Example: ".../temp_page1.jpg" gives
		// "page1.jpg". If "/temp_" is absent, lastIndexOf returns -1 and the substring starts at
		// index 5.
		String fileName = activity.transformedImagePath
				.substring(activity.transformedImagePath
						.lastIndexOf("/temp_") + "/temp_".length());
		Logger.logDebugWithTag(
				"BizProductivityTools", "scanRootDir: " + scanRootDir);
		Logger.logDebugWithTag("BizProductivityTools", "fileName:"
				+ fileName);
		BitmapUtil.saveJpeg(activity.bitmap, scanRootDir, fileName);
		// Keeps the "/temp_" part, so for the example above the path is scanRootDir plus
		// "/temp_page1.jpg". That file is deleted only after the new JPEG has been written.
		String removePath = scanRootDir
				+ activity.transformedImagePath
						.substring(activity.transformedImagePath
								.lastIndexOf("/temp_"));
		StorageUtil.deletePath(removePath);
		Intent scanPreviewIntent = new Intent(activity,
				ScanPreviewActivity.class);
		scanPreviewIntent.putExtra("groupName", activity.groupName);
		scanPreviewIntent.putExtra("groupId", activity.groupId);
		scanPreviewIntent.putExtra("edit_scan", activity.editScan);
		scanPreviewIntent.putParcelableArrayListExtra("photoRowItems",
				activity.photoRowItems);
		activity.startActivityForResult(scanPreviewIntent, 0);
	}
}
