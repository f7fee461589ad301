/*
 * Works in three AsyncTask steps. onPreExecute shows a progress dialog that cannot be cancelled.
 * doInBackground crops every path in the first parameter and builds a ScanItem with its thumbnail
 * into a private list. onPostExecute dismisses the dialog, appends those items to the activity's
 * photo list and rebuilds the list view. If OpenCV fails to load, no items are built and the list
 * view is set up with what it already held.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.ScanItem;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.ImageCropper;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.Date;

import org.opencv.android.OpenCVLoader;

/**
 * Crops each captured file and makes a thumbnail item of it, then adds the items to the photo list
 * and fills the list view on the UI thread.
 */
class ScanPreviewBitmapTask extends AsyncTask<ArrayList<String>, Void, String> {

	final ScanPreviewActivity activity;
	/**
	 * Filled only on the background thread and read only in onPostExecute after that thread
	 * finishes, which AsyncTask orders, so it needs no locking.
	 */
	private final ArrayList<ScanItem> items = new ArrayList<ScanItem>();
	
	ScanPreviewBitmapTask(ScanPreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(ArrayList<String>... params) {
		ArrayList<String> temppath = new ArrayList<String>();
		temppath = params[0];
		
		// Every file is skipped when initDebug returns false.
		if (OpenCVLoader.initDebug()) {
			// One date is taken for the whole batch, so every item made in this run carries the
			// same date.
			String selectedDate = DateUtil.formatDate(new Date());
			for (String filePath : temppath) {
		    	String fileName = "";
		    	// For example, /x/y/scan_1.jpg gives scan_1.jpg; a path with no slash gives index
		    	// -1 + 1 = 0, so the whole path is used.
		    	fileName = filePath.substring(filePath.lastIndexOf("/")+1);
		    	Logger.logDebugWithTag("Preview", "file="+fileName+" ;raw="+filePath);		    	
		    	
		    	// The file is decoded twice, once as the full bitmap and once as a subsampled
		    	// copy, and both are handed to the cropper.
		    	Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		    	Bitmap tempBitmap = BitmapUtil.loadSubsampledBitmap(filePath);
		    	
		    	ImageCropper cropper = new ImageCropper(activity.defaultPathFlag);
		    	cropper.cropAndSave(tempBitmap, bitmap, activity.groupName, fileName);		    	
		    	
		    	String isRotate = fileName;
		    	// The thumbnail key is the thumbnail directory with the file name appended, so
		    	// each file gets its own key.
		    	String thumbnailkey =  String.valueOf(activity.thumbnailDir)+isRotate;
		    	
		    	Bitmap thumbnail = BitmapUtil.loadFilteredThumbnail(thumbnailkey, activity);
		    	
		    	ScanItem item = new ScanItem(0L, 0L, thumbnail, selectedDate, filePath, thumbnailkey);
		    	
		    	items.add(item);
		    	
				// Both bitmaps are recycled after each file to free their memory before the next
				// decode; decodeFile returns null for a file it cannot read, hence the null
				// checks.
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				if (tempBitmap != null) {
					if (!tempBitmap.isRecycled()) {
						tempBitmap.recycle();
					}
				}
			}
		} else {
			Logger.logWarningWithTag("Opencv", "Fail to init OpenCV");
		}
		// The result is always null, and onPostExecute only passes it along.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		onBitmapsConverted(result);
	}
	
	/**
	 * This runs on the UI thread, which is why it can touch the dialog, the list and the views.
	 */
	protected void onBitmapsConverted(String result) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
    	    activity.progressDialog.dismiss();
    	    activity.progressDialog = null;
    	}

		// inflate listview data; the list backs the adapter, so it grows only on the UI thread
		activity.photoList.addAll(items);
		activity.setupListView();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Show progress dialog while converting
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage(
				activity.getResources().getString(R.string.progress_dialog_scanner_tobitmap));
		activity.progressDialog.setIndeterminate(false);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
	}
}
