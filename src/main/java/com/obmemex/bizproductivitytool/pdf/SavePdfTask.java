/*
 * Finishes saving an edited PDF. In the background it copies the source file to the target and
 * deletes the source only if the copy worked. On the main thread it closes the progress dialog,
 * records the file in the database and uploads it when an account is set and a network is
 * available. It then returns to the PDF list.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NavUtils;

import com.obmemex.bizproductivitytool.cloudlogin.SendMessageTask;
import com.obmemex.bizproductivitytool.cloudlogin.UploadTask;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.Arrays;

class SavePdfTask extends AsyncTask {
	String fileName;
	File sourceFile;
	File targetFile;
	final PDFEditingActivity activity;

	public SavePdfTask(PDFEditingActivity pDFEditingActivity,
			Context context, File file, File file1, String fileName) {
		super();
		activity = pDFEditingActivity;
		// The given context is written into the editing activity's shared context field, not kept
		// in this task.
		activity.context = context;
		sourceFile = file;
		targetFile = file1;
		this.fileName = fileName;
	}

	protected String moveFileInBackground(String... as) {
		// filePath is set to the target even when the copy fails.
		if (StorageUtil.copyRecursively(sourceFile, targetFile))
			sourceFile.delete();
		activity.filePath = targetFile.getPath();
		return null;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (!activity.pdfSession.isProgressShowing())
			activity.pdfSession.showProgress(false);
	}

	protected void onSaveDone(String s) {
		if (activity.pdfSession.isProgressShowing())
			activity.pdfSession.dismissProgress();
		if (NetworkUtils.isNetworkAvailable(activity)) {
			SendMessageTask sendmessagetask = new SendMessageTask(activity);
			sendmessagetask.execute(new String[] { "MobileOffice", "PDF", "NEW",
					"NORMAL", "", "", "", "" });
		}
		// An account id above 0 together with a network gives status 3, and anything else gives 0.
		// The same test guards the upload below, so only a file saved with status 3 has an upload
		// started.
		if (CloudUtil.getCurrentAccountId(activity) > 0L && NetworkUtils.isNetworkAvailable(activity))
			activity.fileDatabase.savePdfFile(fileName, 3);
		else {
			activity.fileDatabase.savePdfFile(fileName, 0);
		}
		Logger.logWarningWithTag("BizProductivityTools", "edit PDF save complete, going to upload pdf file");
		if (CloudUtil.getCurrentAccountId(activity) > 0L && NetworkUtils.isNetworkAvailable(activity)) {
			UploadTask uploadtask = new UploadTask(activity);
			uploadtask.start(10002, fileName, activity.accountDir);
		}

		Logger.logWarningWithTag("BizProductivityTools", "efinish new uploadtask");
		// The screen navigates up and then explicitly starts PDFMainActivity, which shows the list
		// again.
		NavUtils.navigateUpFromSameTask(activity);
		Intent intent = new Intent(activity, PDFMainActivity.class);
		activity.startActivity(intent);
	}

	protected Object doInBackground(Object aobj[]) {
		// The raw Object[] is copied into a String[] for the varargs method. A non-String
		// parameter would throw ArrayStoreException.
		return moveFileInBackground(Arrays.copyOf(aobj, aobj.length, String[].class));
	}

	protected void onPostExecute(Object obj) {
		onSaveDone((String) obj);
	}
}
