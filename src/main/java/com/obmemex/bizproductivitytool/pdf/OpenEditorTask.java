/*
 * Shows a loading dialog and runs a background step that does nothing but return null. Back on the
 * main thread it dismisses the dialog and starts the PDF editing screen. The intent carries the
 * browse screen's download source and the file name, plus the file id when the source is "Edit".
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.R;

import java.util.Arrays;

class OpenEditorTask extends AsyncTask {
	final BrowseCloudPDF browser;
	Context context;
	String fileName;

	public OpenEditorTask(BrowseCloudPDF browsecloudpdf, Context context,
			String fileName) {
		super();
		browser = browsecloudpdf;
		this.context = context;
		this.fileName = fileName;
	}

	protected String loadInBackground(String... as) {
		return null;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		browser.loadingDialog = new ProgressDialog(context);
		browser.loadingDialog.setMessage(context.getResources().getString(
				R.string.progress_dialog_loading));
		browser.loadingDialog.setIndeterminate(false);
		browser.loadingDialog.setCancelable(false);
		browser.loadingDialog.show();
	}

	protected void openEditor(String s) {
		// The null and isShowing checks let openEditor run even if the dialog has already been
		// closed.
		if (browser.loadingDialog != null && browser.loadingDialog.isShowing()) {
			browser.loadingDialog.dismiss();
			browser.loadingDialog = null;
		}
		browser.receiversRegistered = false;
		Intent intent = new Intent(browser, PDFEditingActivity.class);
		intent.putExtra("CALL", browser.downloadSource);
		// This calls equals on downloadSource, so downloadSource must be non-null before the task
		// runs.
		if (browser.downloadSource.equals("Edit"))
			intent.putExtra("fileId", browser.fileId);
		intent.putExtra("fileName", fileName);
		browser.startActivity(intent);
	}

	protected Object doInBackground(Object aobj[]) {
		// AsyncTask's raw Object[] is copied into a String[] for the varargs loader. A non-String
		// parameter would throw ArrayStoreException.
		return loadInBackground(Arrays.copyOf(aobj, aobj.length, String[].class));
	}

	protected void onPostExecute(Object obj) {
		openEditor((String) obj);
	}
}
