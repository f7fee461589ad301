/*
 * Receives the outcome of building a PDF from scanned images. On success it copies each image into
 * folderPath, keeping its own file name, then opens EFaxSendActivity in edit mode with fileName
 * and the list of copied paths. On failure it only shows a toast.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.pdf.PdfCreateListener;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

class EFaxScanPdfCallback implements PdfCreateListener {

	final EFaxScanMainActivity activity;

	private final ArrayList imagePaths;
	private final String folderPath;
	private final String fileName;

	EFaxScanPdfCallback(EFaxScanMainActivity activity,
			ArrayList imagePaths, String folderPath, String fileName) {
		this.activity = activity;
		this.imagePaths = imagePaths;
		this.folderPath = folderPath;
		this.fileName = fileName;
	}

	@Override
	public void onPdfCreated(Boolean success, String pdfFile) {

		if (success) {

			// enter send fax screen
			ArrayList<String> targetImagePaths = new ArrayList<>();

			for (int i = 0; i < imagePaths.size(); i++) {
				// Each element of the raw list is cast to String, so a non-String element throws
				// ClassCastException.
				String name = (String) imagePaths.get(i);
				// Keeps the text after the last '/', so "/a/b/p1.jpg" gives "p1.jpg". A path with
				// no '/' is kept whole, because lastIndexOf returns -1 and substring starts at 0.
				name = name.substring(name.lastIndexOf("/") + 1, name.length());

				String targetImagePath = folderPath + File.separator + name;

				StorageUtil.copyFile((String) imagePaths.get(i), targetImagePath);

				targetImagePaths.add(targetImagePath);

			}

			// receiversRegistered is set to false before the send screen starts.
			activity.receiversRegistered = false;

			Intent intent = new Intent(activity, EFaxSendActivity.class);
			intent.putExtra("CALL", "Edit");
			intent.putExtra("fileName", fileName);
			intent.putStringArrayListExtra("imagePaths", targetImagePaths);

			activity.startActivity(intent);

		} else {

			Toast.makeText(activity,
					activity.getResources().getString(R.string.efax_generate_pdf_failed), Toast.LENGTH_SHORT)
					.show();

		}

	}
}
