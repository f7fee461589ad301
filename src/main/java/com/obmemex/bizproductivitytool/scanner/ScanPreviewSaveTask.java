/*
 * Saves the preview's pages as PDF files off the UI thread. Back on the UI thread, it dismisses
 * the progress dialog, syncs the scan and navigates up to the parent page. The single string
 * parameter is parsed as a boolean and passed to both savePdfFiles and syncScan.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.AsyncTask;
import android.support.v4.app.NavUtils;

import com.obmemex.bizproductivitytool.util.Logger;

class ScanPreviewSaveTask extends AsyncTask<String, Void, String> {
	
	boolean isDefault = false;
	
	final ScanPreviewActivity activity;
	
	ScanPreviewSaveTask(ScanPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		// Boolean.valueOf gives true only for "true" in any letter case, and the field keeps the
		// value for onSaveFinished.
		isDefault=Boolean.valueOf(params[0]);
		activity.savePdfFiles(isDefault);
		return null;
	}

	@Override
	protected void onPostExecute(final String result) {
	    // close progress dialog
	    onSaveFinished(result);  
	}
	
    protected void onSaveFinished(String result) {
    	if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
    	    activity.progressDialog.dismiss();
    	    activity.progressDialog = null;
    	}
    
    	// Return to the parent page
    	activity.navigating = false;
    	Logger.logDebugWithTag("ScanPreview", "groupName v : "+activity.groupName);
    	activity.syncScan(isDefault);
    	
    	NavUtils.navigateUpFromSameTask(activity);
	}   
	
    @Override
    protected void onPreExecute() {   	
	    super.onPreExecute();
	}  

}
