/*
 * Dialog button listener that finishes the given TopActivity when any button is pressed, whichever
 * button it was.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class CameraPreview implements DialogInterface.OnClickListener {
    final TopActivity activity;

    CameraPreview(TopActivity top) {
        activity = top;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
