/*
 * Rotates the previewed image by passing -90 degrees to the activity's rotateImage.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.view.View;

class RotateLeftClickListener implements View.OnClickListener {

	final TransformedImagePreviewActivity activity;

	RotateLeftClickListener(TransformedImagePreviewActivity tranformimageactivity) {
		this.activity = tranformimageactivity;
		
	}
	@Override
	public void onClick(View v) {
		activity.rotateImage(-90);
	}
}
