/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.DialogInterface;

/**
 * Dismisses the dialog.
 *
 */
class DismissClickListener2 implements DialogInterface.OnClickListener{
    /** The outer BrowseLocalPDF instance */
    final BrowseLocalPDF pdf;

    DismissClickListener2(BrowseLocalPDF browseLocalPDF) {
				this.pdf = browseLocalPDF;
			}

	@Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
