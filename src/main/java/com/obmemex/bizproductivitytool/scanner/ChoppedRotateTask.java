/*
 * Asks the activity to rotateBitmap(-90) in the background behind a loading dialog, then refreshes
 * the gallery. onPreExecute stores the dialog in activity.loadingDialog, and onPostExecute
 * notifies galleryAdapter before dismissing that same dialog.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.R;

public class ChoppedRotateTask extends AsyncTask<Bitmap, Void, Bitmap> {
	final ChoppedImagePreviewActivity activity;

	public ChoppedRotateTask(ChoppedImagePreviewActivity activity) {
		super();
		this.activity = activity;
	}

	protected Bitmap rotateImages(Bitmap...params) {
		// The bitmap arguments are never read; the rotation works on the activity's own state, and
		// null is returned.
		activity.rotateBitmap(-90);
		return null;
	}

	protected void refreshAfterRotate(Bitmap result) {
		activity.galleryAdapter.notifyDataSetChanged();
		activity.loadingDialog.dismiss();
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		return rotateImages(params);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		refreshAfterRotate((Bitmap)result);
	}

	@Override
	protected void onPreExecute() {
		activity.loadingDialog = ProgressDialog.show(activity, "",
				activity.getResources().getString(R.string.processing_loading));
		super.onPreExecute();
	}
	
}
