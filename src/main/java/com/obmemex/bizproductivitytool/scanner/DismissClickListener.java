package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

/**
 * Button handler for dialogs on the image-processing screen: a click dismisses the dialog and
 * changes nothing on the activity.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    final ProcessImageActivity activity;

    DismissClickListener(ProcessImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
