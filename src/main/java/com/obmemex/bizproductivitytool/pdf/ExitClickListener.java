/*
 * Leaves the editor without calling saveDocument. It dismisses the dialog, clears
 * receiverRegistered and navigates up to the parent activity within the same task through
 * NavUtils.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;
import android.support.v4.app.NavUtils;

class ExitClickListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new exit click listener.
     *
     * @param editActivity the edit activity
     */
    ExitClickListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.receiverRegistered = false;

        NavUtils.navigateUpFromSameTask(activity);
    }
}
