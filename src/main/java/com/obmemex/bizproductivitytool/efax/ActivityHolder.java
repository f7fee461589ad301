/*
 * Holds one final reference to a send activity.
 */
package com.obmemex.bizproductivitytool.efax;

class ActivityHolder {
    final EFaxSendActivity activity;

    ActivityHolder(EFaxSendActivity activity) {
        this.activity = activity;
    }
}
