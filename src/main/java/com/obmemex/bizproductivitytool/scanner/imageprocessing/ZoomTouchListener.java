/*
 * Pinch zoom for the gallery's selected ZoomImageView. DOWN records the starting scale, and the
 * first two-finger MOVE stores the finger spacing. Each later move zooms to the starting scale
 * times the current spacing divided by the stored spacing. It returns false so the gallery still
 * handles every event.
 */
package com.obmemex.bizproductivitytool.scanner.imageprocessing;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ZoomTouchListener implements View.OnTouchListener {
	float _startScale;
	float startDistance;
	final MyGallery gallery;

	ZoomTouchListener(MyGallery gallery) {
		this.gallery = gallery;
	}

	public boolean onTouch(View v, MotionEvent event) {
		View currentView = gallery.getSelectedView();
		if (currentView instanceof ZoomImageView) {
			gallery.zoomView = (ZoomImageView) currentView;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startDistance = 0;
				_startScale = gallery.zoomView.getScale();
			}

			// add multi-touch
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// set image zoomable
				gallery.zoomView.setScaleType(ImageView.ScaleType.MATRIX);
				if (event.getPointerCount() == 2) {
					float dx = event.getX(0) - event.getX(1); // x difference
					float dy = event.getY(0) - event.getY(1); // y difference
					float r = (float) Math.sqrt(dx * dx + dy * dy);// compute the lenth
					if (startDistance == 0) {
						startDistance = r;
					} else {
						float sc = r / startDistance; // ratio
						// Example: a start scale of 1.5 with the spacing growing from 200 to 300
						// gives 1.5 * 1.5 = 2.25.
						float z = _startScale * (sc);
						// getX(1) + dx equals getX(0), so the zoom centres on the first finger.
						gallery.zoomView.zoomAt(z, event.getX(1) + dx, event.getY(1) + dy);
					}
				}
			}

		}
		return false;
	}
}
