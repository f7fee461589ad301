/*
 * Prepares a fax's pages in the background and starts its upload. It calls checkFaxQuota with both
 * hosts and the account settings, then reads quotaPercent. Below 95 it fills selectedImagePaths,
 * calls startUploadTasks and returns 1512. Otherwise it returns 1513, and onImagesGenerated
 * dismisses the progress dialog and shows dialog 1513.
 */
package com.obmemex.bizproductivitytool.efax;

import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.util.Logger;

class EFaxSendGenerateImagesTask extends AsyncTask<Object, Object, Integer> {

	final EFaxSendActivity activity;
	private final String fileName;

	EFaxSendGenerateImagesTask(EFaxSendActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	protected Integer doInBackground(Object... params) {

		return generateImagesInBackground(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onImagesGenerated(result);
	}

	protected Integer generateImagesInBackground(Object... params) {

		Integer intReturn = 0;

		Logger.logWarning("genterate images ..... ");

		// connect mailbox.
		activity.checkFaxQuota(activity.host1, activity.host2,
						activity.accountSettings);

		// The test is strict, so a quotaPercent of exactly 95 takes the full branch.
		if (activity.quotaPercent < 95) {

			// generate images here.
			if (activity.imagePaths == null || activity.imagePaths.size() == 0) {

				String version = activity.pdfDocument.getInfo("ver");

				Logger.logDebug(" PDF version = " + version);

				// Strips "PDF-" from the version, so "PDF-1.4" becomes 1.4. A version that is not
				// a number, or a null version, throws.
				double db_version = Double.parseDouble(version.replaceAll(
						"PDF-", ""));

				Logger.logDebug(" PDF version = " + db_version);

				// A version of 1.6 or lower adds the PDF file itself as the single path and stores
				// its page count. A newer version is exported to images instead.
				if (db_version <= 1.6) {

					activity.pageCount = activity.pdfDocument.getPageCount();

					activity.isCoverPage = true;

					activity.selectedImagePaths.add(activity.filePath);

				} else {

					activity.isCoverPage = false;

					activity.exportPagesToImages(activity.pdfDocument,
							"efax.pdf");

				}

			} else {
				// Images given by the caller are used as they are. selectedImagePaths must be
				// non-null here, yet EFaxSendResetListener sets it to null.
				activity.selectedImagePaths.addAll(activity.imagePaths);
			}

			// start upload tasks here.
			activity.startUploadTasks(fileName);

			intReturn = 1512;

		} else {

			Logger.logWarning("fax box space full ");
			intReturn = 1513;
		}

		return intReturn;
	}

	protected void onImagesGenerated(Integer result) {

		super.onPostExecute(result);

		// Only 1513 is handled here; on 1512 the progress dialog is left as it is.
		if (result.intValue() == 1513) {
			
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			
			activity.showDialog(1513);

		}

	}

}
