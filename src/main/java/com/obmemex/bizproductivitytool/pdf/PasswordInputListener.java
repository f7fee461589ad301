package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obmemex.bizproductivitytool.util.Logger;

/** Password Input Listener.
 * 
 */
class PasswordInputListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    private final EditText input;
    
    private final String filePath;
    
    /**
     * Instantiates a new password input listener.
     *
     * @param editActivity the edit activity
     * @param editText the edit text
     * @param path the path
     */
    PasswordInputListener(PDFEditingActivity editActivity, EditText editText, String path)
    {
        activity = editActivity;
        input = editText;
        filePath = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String passwd = input.getText().toString();
        Logger.logDebugWithTag("Pdf", "Input Password()");
        int ret = 0;

        // The document is closed before it is reopened with the typed password, so each attempt
        // starts from a fresh open.
        activity.pdfDocument.close();
        ret = activity.pdfDocument.open(filePath, passwd);
        switch (ret)
        {
        // 0 means the password was accepted. A new PdfSaveProgress is created, started only if it has
        // not already started, and then the document is set up.
        case 0:
            Logger.logDebugWithTag("PDF", "succeeded, and continue");
            activity.pdfSession = new PdfSaveProgress(activity);
            if (!activity.pdfSession.isProgressShowing())
                activity.pdfSession.showProgress(false);

            activity.setupDocument();
            break;

        // -1 means the password was not accepted, so the password dialog is shown again for the
        // same path.
        case -1:
            Logger.logDebugWithTag("PDF", "InputPassword(): need input password");
            activity.showPasswordDialog(filePath);
            break;

        // Unknown encryption, a damaged file, a bad path and any unlisted code all finish the
        // activity.
        case -2:
            Logger.logDebugWithTag("PDF", "unknown encryption");
            activity.finish();
            break;

        case -3:
            Logger.logDebugWithTag("PDF", "damaged or invalid format");
            activity.finish();
            break;

        case -10:
            Logger.logDebugWithTag("PDF", "access denied or invalid file path");
            activity.finish();
            break;

        default:
            Logger.logDebugWithTag("PDF", "unknown error");
            activity.finish();
            break;
        }
    }
}
