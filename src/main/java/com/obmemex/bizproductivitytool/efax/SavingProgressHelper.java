/*
 * Manages a saving progress dialog for the send activity that cannot be closed by touching outside
 * it. The dialog is shown by posting ShowProgressRunnable through a Handler rather than by calling
 * show directly.
 */
package com.obmemex.bizproductivitytool.efax;

import android.app.ProgressDialog;
import android.os.Handler;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

class SavingProgressHelper {

    final EFaxSendActivity activity;

    Handler handler;

    ProgressDialog progressDialog;

    Runnable showRunnable;

    public SavingProgressHelper(EFaxSendActivity theActivity) {
        this.activity = theActivity;
        // new Handler() binds to the constructing thread's Looper, so the helper must be created
        // on a thread that has one, such as the UI thread.
        handler = new Handler();

        showRunnable = new ShowProgressRunnable(this);

        progressDialog = new ProgressDialog(theActivity);
        String message = theActivity.getResources().getString(R.string.progress_dialog_saving);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DismissOnCancelListener(this));
    }

    public void dismissProgress() {
        Logger.logWarningWithTag("BizProductivityTools", "dismiss progress bar");
        if (isShowing()) {
            progressDialog.dismiss();
        }
        // Removing the posted runnable stops a show that was queued but has not run yet from
        // opening the dialog after this dismiss.
        handler.removeCallbacks(showRunnable);
    }

    public void showProgress(boolean cancellable) {
        if (!isShowing()) {
            progressDialog.setCancelable(cancellable);
            handler.postDelayed(showRunnable, 0);
        }
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }

}
