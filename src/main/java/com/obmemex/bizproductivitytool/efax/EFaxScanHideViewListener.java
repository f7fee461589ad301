/*
 * Click handler that hides both the scanner guide view and the clicked view, so one tap removes
 * both from the layout.
 */
package com.obmemex.bizproductivitytool.efax;

import android.view.View;

class EFaxScanHideViewListener implements
		View.OnClickListener {

	final EFaxScanMainActivity activity;

	EFaxScanHideViewListener(EFaxScanMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.scannerGuideView.setVisibility(View.GONE);
		v.setVisibility(View.GONE);

	}
}
