/*
 * Saves the cropped images in the background behind a non-cancelable progress dialog, then closes
 * the activity. onPreExecute stores the dialog in activity.saveProgressDialog. doInBackground
 * calls saveCroppedImages and then openScanPreview. onPostExecute dismisses that dialog and
 * finishes the activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.R;

public class ChoppedPreviewSaveTask extends AsyncTask<String, Void, String> {
	final ChoppedImagePreviewActivity activity;

	public ChoppedPreviewSaveTask(ChoppedImagePreviewActivity activity) {
		super();
		this.activity = activity;
	}

	protected String saveImages(String... params) {
		activity.saveCroppedImages();
		activity.openScanPreview();
		// The result is always null; finishTask ignores it.
		return null;
	}

	protected void finishTask(String result) {
		// Disable Dialog
		if (activity.saveProgressDialog != null) {
			activity.saveProgressDialog.dismiss();
		}
		activity.finish();
	}

	@Override
	protected String doInBackground(String... params) {
		return saveImages(params);
	}

	@Override
	protected void onPostExecute(String result) {
		finishTask(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Progress dialog
		activity.saveProgressDialog = new ProgressDialog(activity);
		activity.saveProgressDialog.setMessage(activity.getResources()
				.getString(R.string.processing_loading));
		activity.saveProgressDialog.setIndeterminate(false);
		activity.saveProgressDialog.setCancelable(false);
		activity.saveProgressDialog.show();
	}

}
