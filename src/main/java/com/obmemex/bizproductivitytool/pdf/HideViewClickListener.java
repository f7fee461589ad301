/*
 * Click handler that sets the tapped view to GONE, which also frees its layout space, and tells
 * the activity the first click is done.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
	final PDFMainActivity activity;

	HideViewClickListener(PDFMainActivity pdfmainactivity) {
		activity = pdfmainactivity;
	}

	public void onClick(View view) {
		view.setVisibility(View.GONE);
		activity.markFirstClickDone();
	}
}
