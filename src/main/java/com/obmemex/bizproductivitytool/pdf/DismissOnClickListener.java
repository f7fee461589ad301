package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/**
 * Closes the dialog only; this button causes no save, navigation or menu change.
 */
class DismissOnClickListener implements DialogInterface.OnClickListener
{
    final PDFEditingActivity activity;

    /**
     * Instantiates a new dismiss on click listener.
     *
     * @param editActivity the edit activity
     */
    DismissOnClickListener(PDFEditingActivity editActivity)
    {
        activity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
