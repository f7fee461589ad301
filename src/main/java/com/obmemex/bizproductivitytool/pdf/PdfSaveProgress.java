/*
 * Manages one "saving" progress dialog for the editing screen. showProgress posts a runnable that
 * shows the dialog, and dismissProgress closes the dialog and removes any pending show. Because of
 * this, a dismiss that comes first stops a late show.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.ProgressDialog;
import android.os.Handler;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class PdfSaveProgress {

	Handler handler;
	ProgressDialog progressDialog;
	Runnable showTask;
	final PDFEditingActivity activity;

	public PdfSaveProgress(PDFEditingActivity pDFEditingActivity) {
		activity = pDFEditingActivity;
		// The Handler binds to the constructing thread's looper, so the constructor must run on a
		// thread that has one, normally the main thread.
		handler = new Handler();
		showTask = new ShowProgressRunnable(this);
		progressDialog = new ProgressDialog(pDFEditingActivity);
		progressDialog.setMessage(pDFEditingActivity
				.getResources().getString(R.string.progress_dialog_saving));
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
	}

	public void dismissProgress() {
		Logger.logWarningWithTag("BizProductivityTools", "dismiss progress bar");
		if (isProgressShowing()) {
			progressDialog.dismiss();
		}
		handler.removeCallbacks(showTask);
	}

	public void showProgress(boolean cancelable) {
		if (!isProgressShowing()) {
			progressDialog.setCancelable(cancelable);
			// Even with zero delay the show waits for a later message, so isProgressShowing stays
			// false until the runnable runs.
			handler.postDelayed(showTask, 0);
		}
	}

	public boolean isProgressShowing() {
		return progressDialog.isShowing();
	}

}
