/*
 * Runs after a PDF has been built for faxing. On success it copies every source image into
 * outputDir under its own file name and collects the new paths. It then opens the fax send screen
 * in edit mode with those paths and the group file name. On failure it only shows a toast.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Intent;
import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.efax.EFaxSendActivity;
import com.obmemex.bizproductivitytool.pdf.PdfCreateListener;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

class EfaxPdfGenerateCallback implements PdfCreateListener {

	final ScanToCloudMainActivity activity;
	
	private final ArrayList imagePaths;
	private final String outputDir;
	private final String fileName;

	EfaxPdfGenerateCallback(ScanToCloudMainActivity scantocloudmainactivity,
			ArrayList jpgFiles,String fpathName, String groupfileName) {
		this.activity = scantocloudmainactivity;
		imagePaths=jpgFiles;
		outputDir=fpathName;
		fileName=groupfileName;
	}

	@Override
	public void onPdfCreated(Boolean result, String savePath) {
		if (result) {
			ArrayList<String> pdfFaxPaths = new ArrayList<String>();
			for (int i = 0; i < imagePaths.size(); i++) {
				String origFilePath = (String) imagePaths.get(i);
				// Takes the part after the last "/", e.g. "/a/b/p1.jpg" gives "p1.jpg". A path
				// with no "/" is kept whole, because lastIndexOf returns -1 and the start becomes
				// 0.
				String origFileName = origFilePath.substring(
						origFilePath.lastIndexOf("/") + 1,
						origFilePath.length());
				String newFilePath = outputDir + File.separator
						+ origFileName;
				StorageUtil.copyFile((String) imagePaths.get(i), newFilePath);
				// The fax screen gets the copies inside outputDir, not the original image paths.
				pdfFaxPaths.add(newFilePath);
			}
			// Cleared before leaving for the fax screen, just as OpenScanPreviewRunnable does
			// before opening the preview.
			activity.receiversRegistered = false;
			Intent efaxSendIntent = new Intent(activity,
					EFaxSendActivity.class);
			efaxSendIntent.putExtra("CALL", "Edit");
			efaxSendIntent.putExtra("fileName", fileName);
			efaxSendIntent
					.putStringArrayListExtra("imagePaths", pdfFaxPaths);
			activity.startActivity(efaxSendIntent);
		} else {
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.efax_generate_pdf_failed),
					Toast.LENGTH_SHORT).show();
		}
	}
}
