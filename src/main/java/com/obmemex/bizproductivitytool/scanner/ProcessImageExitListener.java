/*
 * Dialog click handler that, for any button, sends the activity back to the preview and then
 * finishes it.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.DialogInterface;

class ProcessImageExitListener implements DialogInterface.OnClickListener {
	final ProcessImageActivity activity;

	ProcessImageExitListener(ProcessImageActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.goToPreview();
		activity.finish();
	}
}
