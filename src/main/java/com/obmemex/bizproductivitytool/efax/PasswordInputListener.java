/*
 * Handles the OK button of the password prompt for a send's PDF. It reads the typed text, calls
 * b() on the send activity's pdfDocument, then calls a() with the file path and password and
 * branches on the returned code. Code 0 shows a saving progress and calls openPdfDocument. Code -1
 * shows the prompt again for the same path, and any other code is only logged.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obmemex.bizproductivitytool.util.Logger;

class PasswordInputListener implements DialogInterface.OnClickListener {
    final EFaxSendActivity activity;
    private final EditText passwordInput;
    private final String filePath;

    PasswordInputListener(EFaxSendActivity activity, EditText passwordEditText, String filePath) {
        this.activity = activity;
        this.passwordInput = passwordEditText;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = this.passwordInput.getText().toString();
        Logger.logDebugWithTag("Pdf", "Input Password()");

        this.activity.pdfDocument.b();

        final int result = this.activity.pdfDocument.a(this.filePath, password);
        switch (result) {
            case 0:
                Logger.logDebugWithTag("PDF", "succeeded, and continue");
                // A new helper replaces any previous one. Its dialog was just created and is not
                // showing, so showProgress runs with cancellable set to false.
                this.activity.pdfHelper = new SavingProgressHelper(this.activity);
                if (!this.activity.pdfHelper.isShowing()) {
                    this.activity.pdfHelper.showProgress(false);
                }
                this.activity.openPdfDocument();
                break;
            case -1:
                Logger.logDebugWithTag("PDF", "InputPassword(): need input password");
                this.activity.showPasswordDialog(this.filePath);
                break;
            case -2:
                Logger.logDebugWithTag("PDF", "unknown encryption");
                break;
            case -3:
                Logger.logDebugWithTag("PDF", "damaged or invalid format");
                break;
            case -10:
                Logger.logDebugWithTag("PDF", "access denied or invalid file path");
                break;

            default:
                Logger.logDebugWithTag("PDF", "unknown error");
                break;
        }

    }

}
