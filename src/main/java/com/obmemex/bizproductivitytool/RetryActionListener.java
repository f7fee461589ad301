/*
 * Dialog button listener that restarts the activity's move-up animation on any button press,
 * ignoring which button was pressed.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class RetryActionListener implements DialogInterface.OnClickListener {
    final TopActivity activity;

    RetryActionListener(TopActivity top) {
        activity = top;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        activity.startMoveUpAnimation();
    }
}
