/*
 * Runs the activity's toGrayscale step off the UI thread while a loading dialog covers the screen.
 * onPreExecute stores the dialog in activity.loadingDialog. doInBackground converts the passed
 * bitmap and also replaces the activity's stored bitmap at currentIndex with its converted form.
 * onPostExecute hands the result to replaceCurrentBitmap and dismisses that same dialog.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.R;

public class ChoppedBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {
	final ChoppedImagePreviewActivity activity;
	
	public ChoppedBitmapTask(ChoppedImagePreviewActivity activity) {
		super();
		this.activity = activity;
	}

	protected Bitmap processBitmap(Bitmap... params) {
		// Only the first argument is read, so execute must be given at least one bitmap or
		// params[0] throws.
		Bitmap blackAndWhite = activity.toGrayscale(params[0]);		
		// keep the stored bitmap at the current position in grayscale too
		activity.originalBitmaps.set(activity.currentIndex, activity.toGrayscale((Bitmap) activity.originalBitmaps.get(activity.currentIndex)));
		return blackAndWhite;
	}
	
	protected void showProcessed(Bitmap result) {
		activity.replaceCurrentBitmap(result);
		activity.loadingDialog.dismiss();	
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		return processBitmap(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		showProcessed((Bitmap)result);
	}

	@Override
	protected void onPreExecute() {
		activity.loadingDialog = ProgressDialog.show(activity, "",
				activity.getResources().getString(R.string.processing_loading));
		super.onPreExecute();
	}
}
