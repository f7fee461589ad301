/*
 * Dialog button handler that only dismisses its dialog. It never reads the browse screen reference
 * it holds.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

class CloudDismissListener implements
		android.content.DialogInterface.OnClickListener {
	final BrowseCloudPDF browser;

	CloudDismissListener(BrowseCloudPDF browsecloudpdf) {
		browser = browsecloudpdf;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
