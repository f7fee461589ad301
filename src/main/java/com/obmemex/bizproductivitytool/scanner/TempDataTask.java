/*
 * Background task that gets a scan group ready for preview. When the network is up it reports a
 * scan-open event; it then clears the activity's temp directory and copies the group's folder. The
 * arguments are group id, group name and file user id. A file user id of "0" copies the group
 * folder into its SCAN_FOLDER location under the default path; any other value copies from
 * scanRootDir into tempDir. The results stay in fields that OpenScanPreviewRunnable reads once it
 * is posted on the main thread.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.os.AsyncTask;
import android.os.Handler;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

class TempDataTask extends AsyncTask {
    long groupId;
    String groupName;
    String fileUserId;

	final ScanToCloudMainActivity activity;
	 
	TempDataTask(ScanToCloudMainActivity scantocloudmainactivity) {
		this.activity = scantocloudmainactivity;
		// Defaults that remain if parsing fails: groupId 0 and fileUserId "0", which is the
		// default-path case.
		groupId = 0;
		fileUserId = "0";
	}

	protected String prepareTempData(String args[]) {
        if(NetworkUtils.isNetworkAvailable(activity)) {
            SendMessageTask mSendMessage = new SendMessageTask(activity);
            mSendMessage.execute("MobileOffice", "SCAN", "OPEN", "NORMAL", "", "", "", "");
        }
	 
		// The temp directory is deleted before any copy, so earlier temp contents do not carry
		// over.
		StorageUtil.deletePath(activity.tempDir);
	 
		try {
			// If args[0] is not a number, parseLong throws before fileUserId is set, so it stays
			// "0" even when args[2] is "1".
			groupId = Long.parseLong(args[0]);
			fileUserId = args[2];
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					 
					"ScanToCloudMainActivity, TempDataTask, doInBackground, fail to parse groupId="
							+ args[0]);
		}
	 
		groupName = args[1];
		Logger.logDebugWithTag(
				"BizProductivityTools",
				 
				"ScanToCloudMainActivity, TempDataTask, doInBackground, groupName="+ groupName+ ",groupId="
						+ groupId+",fileUserId ="+fileUserId);
		String src;
		String dst;
		if (fileUserId.equals("0")) {
			src = StorageUtil.buildDefaultPath(111) + groupName;
			dst = StorageUtil.buildDefaultPath(111) + AppConstants.SCAN_FOLDER
					+ groupName;
		} else {
			src = activity.scanRootDir + groupName;
			dst = activity.tempDir + groupName;
		}
	 
		File fileq = new File(src);
		File filew = new File(dst);
		StorageUtil.copyRecursively(fileq, filew);
		return null;

	}

	protected void launchPreview(String result) {
		Handler handler = new Handler();
		// Created in onPostExecute, so the Handler is tied to the main thread and the preview
		// opens there without delay.
		handler.postDelayed(new OpenScanPreviewRunnable(this), 0);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute is given a String[], which becomes this varargs array itself, so the cast holds.
		return prepareTempData((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		launchPreview((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
