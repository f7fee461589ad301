/*
 * Dismisses the first-use hint: it sets the tapped view and the activity's guideLayout to GONE,
 * which removes them from layout, then calls markFirstClickDone.
 */
package com.obmemex.bizproductivitytool.snap;

import android.view.View;

/**
 * Hides the clicked view and the guide layout.
 */
class HideHintClickListener implements View.OnClickListener {

	final SnapMainActivity activity;
	
	HideHintClickListener(SnapMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
    	v.setVisibility(View.GONE);
        activity.guideLayout.setVisibility(View.GONE);
        
        activity.markFirstClickDone();
        
	}

}
