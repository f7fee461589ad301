/*
 * Dialog button handler that clears both file names, selectedImagePaths and sendGroupId, and sets
 * isSending to true. These fields must be set again before they are next used.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class EFaxSendResetListener implements DialogInterface.OnClickListener {

    final EFaxSendActivity activity;

    EFaxSendResetListener(EFaxSendActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

	activity.fileName2 = null;
	activity.fileName1 = null;

	activity.selectedImagePaths = null;
	activity.isSending = true;
	activity.sendGroupId = null;

    }

}
