/*
 * Runs after a scan PDF has been built. On success it shares the file and records it through the
 * PDF list service; on failure it shows a toast and closes the activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.widget.Toast;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.database.PdfRowItemListService;
import com.obmemex.bizproductivitytool.pdf.PdfCreateListener;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.ShareUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

class ScanPdfSaveCallback implements PdfCreateListener {

	final ScanToCloudMainActivity activity;
	
	private final String path;
	
	private final PdfRowItemListService listener;

	ScanPdfSaveCallback(ScanToCloudMainActivity scantocloud, String path1,
			PdfRowItemListService pdfListener) {
		this.activity =  scantocloud;
		path=path1;
		listener=pdfListener;
	}

	@Override
	public void onPdfCreated(Boolean result, String savePath) {
		if (result) {
			// Sharing uses the type-222 base path plus path, while savePdfFile below receives path
			// alone.
			String pdfPath = StorageUtil.buildTypePath(222)+ path ;
			ShareUtils.sharePdf(pdfPath, activity);
			// Whether an account is signed in or not, the file is saved with the same arguments,
			// path and 0.
			if (CloudUtil.getCurrentAccountId(activity) <= 0) {
				listener.savePdfFile(path, 0);
			} else {
				listener.savePdfFile(path, 0);
			}
		} else {
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.scan_pdf_saving_failed),
					Toast.LENGTH_SHORT).show();
			// Finishes the main scan activity after the failure toast.
			activity.finish();
		}
	}
}
