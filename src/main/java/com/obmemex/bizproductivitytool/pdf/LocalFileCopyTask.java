/*
 * Copies a chosen local PDF in the background, then opens PDFEditingActivity. onPreExecute shows a
 * progress dialog that cannot be cancelled and stores it on the browser. doInBackground does the
 * copy. onPostExecute closes that dialog, starts the editor with the call type and file name, and
 * finishes the browser.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;

/**
 *  Use asynchronous task to copy file for editing.
 */
class LocalFileCopyTask extends AsyncTask<String, Void, String> {
	/** The outer BrowseLocalPDF instance */
	final BrowseLocalPDF pdf;
	
	Context context;
	File sourceFile;
	File destFile;
	File tempFile;

	String fileName;
	String callType;

	public LocalFileCopyTask(BrowseLocalPDF browseLocalPDF, Context context, File sourceFile,
			File destFile, File tempFile, String fileName, String callType) {
		this.pdf = browseLocalPDF;
		
		this.context = context;
		this.sourceFile = sourceFile;
		this.destFile = destFile;
		this.tempFile = tempFile;

		this.fileName = fileName;
		this.callType = callType;
	}

	protected String copyFiles(String... params) {
		// "Browse" copies source to dest only. Any other call type then also copies dest to temp,
		// so the second copy reads the freshly written dest.
		if (callType.equals("Browse")) {
			StorageUtil.copyRecursively(sourceFile, destFile);
		}
		else {
			StorageUtil.copyRecursively(sourceFile, destFile);
			StorageUtil.copyRecursively(destFile, tempFile);
		}
		// The result is always null, and openEditor does not read it.
		return null;
	}

	protected void openEditor(String result) {
		if (pdf.progressDialog != null && pdf.progressDialog.isShowing()) {
			pdf.progressDialog.dismiss();
			pdf.progressDialog = null;
		}
		
		Intent intent = new Intent(pdf, PDFEditingActivity.class);
		intent.putExtra("CALL", callType);

		if (callType.equals("Edit")) {
			// Only "Edit" sends a fileId; other call types send none.
			intent.putExtra("fileId", pdf.recordId);
		}

		intent.putExtra("fileName", fileName);

		pdf.startActivity(intent);
		// Finishing removes the browser, so going back does not return to it.
		pdf.finish();
	}

	@Override
	protected String doInBackground(String... params) {
		return this.copyFiles(params);
	}

	@Override
	protected void onPostExecute(String result) {
		this.openEditor(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		pdf.progressDialog = new ProgressDialog(context);
		pdf.progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_loading));
		pdf.progressDialog.setIndeterminate(false);
		// Not cancelable, so the dialog stays up until the copy is done.
		pdf.progressDialog.setCancelable(false);
		pdf.progressDialog.show();
	}
}
