/*
 * Toggles zoom on a double tap over the gallery's selected ZoomImageView. Above its scale rate the
 * view animates back to that rate; otherwise it animates to scale 1.0. Both zooms centre on the
 * screen centre, with 200 as the duration argument. The view is stored in the gallery's zoomView,
 * and the tap is always consumed.
 */
package com.obmemex.bizproductivitytool.scanner.imageprocessing;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obmemex.bizproductivitytool.scanner.ChoppedImagePreviewActivity;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	final MyGallery gallery;

	DoubleTapListener(MyGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		View view = gallery.getSelectedView();
		if (view instanceof ZoomImageView) {
			gallery.zoomView = (ZoomImageView) view;
			if (gallery.zoomView.getScale() > gallery.zoomView.getScaleRate()) {
				gallery.zoomView.animateZoom(gallery.zoomView.getScaleRate(), ChoppedImagePreviewActivity.screenWidth
						/ 2, ChoppedImagePreviewActivity.screenHeight / 2, 200);
			} else {
				gallery.zoomView.animateZoom(1.0f, ChoppedImagePreviewActivity.screenWidth / 2, ChoppedImagePreviewActivity.screenHeight / 2, 200);
			}
		}
		return true;
	}
}
