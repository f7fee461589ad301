/*
 * Turns a click on a view into the preview activity's back handling, so the button acts like the
 * system back key.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;

class BackPressClickListener implements View.OnClickListener{
	final TransformedImagePreviewActivity activity;
	
	BackPressClickListener(TransformedImagePreviewActivity tranformimgactivity) {
		this.activity = tranformimgactivity;
		
	}
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
