/*
 * Confirms adding a chosen local file: it dismisses the dialog, sets scan.editScan to 1 and then
 * hands the file and path to scan.copyAndAddPhoto.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

import java.io.File;

class LocalFileConfirmListener implements DialogInterface.OnClickListener {
	final BrowseLocalScan scan;

	private final File file;

	private final String path;

	LocalFileConfirmListener(final BrowseLocalScan scan, final File file,
			final String path) {
		this.scan = scan;
		this.file = file;
		this.path = path;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		dialog.dismiss();
		scan.editScan = 1;

		scan.copyAndAddPhoto(file, path);

	}

}
