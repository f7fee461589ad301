/*
 * Dialog handler that closes the dialog and starts downloading the named cloud PDF in "Edit" mode
 * on the browse screen.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

class EditCloudPdfListener implements
		android.content.DialogInterface.OnClickListener {
	final BrowseCloudPDF browser;
	private final String id;
	private final String name;

	EditCloudPdfListener(BrowseCloudPDF browsecloudpdf, String s, String s1) {
		browser = browsecloudpdf;
		name = s;
		id = s1;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		// This must be set before startDownload, because OpenEditorTask adds fileId to its intent
		// only when downloadSource equals "Edit".
		browser.downloadSource = "Edit";
		browser.startDownload(name, id);
	}
}
