/*
 * Hides the scanner guide layout and the clicked view itself, then calls markScannerClicked on the
 * activity.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;

class DismissBannerClickListener implements View.OnClickListener {

	final ScanToCloudMainActivity activity;
	
	DismissBannerClickListener(ScanToCloudMainActivity scantocloud) {
		this.activity = scantocloud;
		
	}

	@Override
	public void onClick(View v) {
		activity.scannerGuideLayout.setVisibility(View.GONE);
		v.setVisibility(View.GONE);
		activity.markScannerClicked();
	}
}
