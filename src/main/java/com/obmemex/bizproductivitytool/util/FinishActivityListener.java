/*
 * OK-button listener that dismisses its alert and then finishes the activity given at
 * construction. DialogHelper uses it for the file-not-found alert.
 */
package com.obmemex.bizproductivitytool.util;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener
{
    private final Activity activity;

    FinishActivityListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The activity is not checked for null, so it must be supplied.
        activity.finish();
    }
}
