/*
 * Click handler that hides only the clicked view, using GONE so it also gives up its layout space.
 */
package com.obmemex.bizproductivitytool.efax;

import android.view.View;

class HideViewOnClickListener implements View.OnClickListener {

	final EFaxPDFMainActivity activity;

	HideViewOnClickListener(EFaxPDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);		
	}
}
