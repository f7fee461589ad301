/*
 * Opens the local PDF browser for the chosen storage row. Row 0 browses sdCardPath with type
 * "dev". Row 1 browses deviceStoragePath with type "sd", but only if that folder exists and can be
 * read; otherwise a file-not-found dialog is shown.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.util.DialogHelper;

import java.io.File;

class LocalStorageItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final PDFLocalStorageActivity activity;

	LocalStorageItemClickListener(PDFLocalStorageActivity pdflocalstorageactivity) {
		activity = pdflocalstorageactivity;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// Row 0 opens sdCardPath with no existence check; without sdCardPath the list starts at row 1.
		if (activity.sdCardPath == null) i++;
		// Example: with sdCardPath null, tapping the first row turns i from 0 into 1, so device
		// storage opens.
		if (i == 0) {
			Intent intent = new Intent(activity, BrowseLocalPDF.class);
			intent.putExtra("inputPath", activity.sdCardPath);
			intent.putExtra("type", "dev");
			activity.startActivity(intent);
		}
		if (i == 1) {
			File file = new File(activity.deviceStoragePath);
			if (file.exists() && file.canRead()) {
				Intent intent1 = new Intent(activity, BrowseLocalPDF.class);
				intent1.putExtra("inputPath", activity.deviceStoragePath);
				intent1.putExtra("type", "sd");
				activity.startActivity(intent1);
			} else {
				DialogHelper.showFileNotFoundDialog(activity, activity);
			}
		}
	}
}
