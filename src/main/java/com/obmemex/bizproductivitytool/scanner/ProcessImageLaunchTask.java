/*
 * Hands the current chopped photo and the preview state to ProcessImageActivity, then closes this
 * activity. onPreExecute shows a non-cancelable dialog stored in activity.saveProgressDialog.
 * doInBackground reads the transform path of the PhotoRowItem at currentIndex, packs the group,
 * photo lists, gray and rotate states and change flags into an Intent, and calls
 * startActivityForResult. onPostExecute dismisses the dialog and finishes the activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;

public class ProcessImageLaunchTask extends AsyncTask<String, Void, String> {
	final ChoppedImagePreviewActivity activity;

	public ProcessImageLaunchTask(ChoppedImagePreviewActivity activity) {
		super();
		this.activity = activity;
	}

	protected String launchProcessImage(String... params) {
		// photoRowItems is static on the activity, and currentIndex must lie within it or get
		// throws.
		String processPath = ((PhotoRowItem) ChoppedImagePreviewActivity.photoRowItems
				.get(activity.currentIndex)).getTransformPath();
		final Intent processIntent = new Intent(activity, ProcessImageActivity.class);
		// The extra key strings, spelling included, are the contract with the receiving activity;
		// renaming one here breaks the lookup there unless both sides change.
		processIntent.putParcelableArrayListExtra("individualPhoto", activity.individualPhotos);
		processIntent.putExtra("transformPath", processPath);
		processIntent.putExtra("groupName", activity.groupName);
		processIntent.putExtra("groupId", activity.groupId);
		processIntent.putExtra("edit_scan", activity.editScan);
		processIntent.putExtra("IS_DEFAULT_APTH", activity.defaultPathFlag);
		processIntent.putParcelableArrayListExtra("photoRowItems", ChoppedImagePreviewActivity.photoRowItems);
		processIntent.putStringArrayListExtra("tempRowItemPaths", ChoppedImagePreviewActivity.tempRowItemPaths);
		processIntent.putExtra("currentPosition", activity.currentIndex);
		processIntent.putExtra("states", activity.savedGrayStates);
		processIntent.putExtra("rotatestates", activity.rotateStates);
		processIntent.putIntegerArrayListExtra("rotateCounters", activity.rotateCounters);
		processIntent.putExtra("isSave", activity.hasUnsavedChanges);
		processIntent.putExtra("havedCopy", activity.haveCopied);
		// Request code 0; finishTask finishes this activity right after the launch.
		activity.startActivityForResult(processIntent, 0);
		return null;
	}

	protected void finishTask(String result) {
		// Disable Dialog
		activity.saveProgressDialog.dismiss();
		activity.finish();
	}

	@Override
	protected String doInBackground(String... params) {
		return launchProcessImage(params);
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
		activity.saveProgressDialog.setMessage(activity.getResources().getString(R.string.processing_loading));
		activity.saveProgressDialog.setIndeterminate(false);
		activity.saveProgressDialog.setCancelable(false);
		activity.saveProgressDialog.show();
	}

}
