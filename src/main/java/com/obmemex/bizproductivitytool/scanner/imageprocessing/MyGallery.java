/*
 * Gallery whose selected page, when it is a ZoomImageView enlarged past the screen, is panned
 * inside the page before the gallery moves to another page. onScroll decides for each drag whether
 * to pan the image or scroll the gallery. onTouchEvent snaps a tall image back into the visible
 * area on release. Only the two-argument constructor installs the double-tap detector and the
 * pinch listener, and all three share zoomView as the current page.
 */
package com.obmemex.bizproductivitytool.scanner.imageprocessing;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.obmemex.bizproductivitytool.scanner.ChoppedImagePreviewActivity;

public class MyGallery extends Gallery {

	ZoomImageView zoomView;

	private GestureDetector gestureDetector;

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

		gestureDetector = new GestureDetector(new DoubleTapListener(MyGallery.this));
		this.setOnTouchListener(new ZoomTouchListener(MyGallery.this));
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are not handled, so pages change only by dragging.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		View view = this.getSelectedView();
		if (view instanceof ZoomImageView) {
			zoomView = (ZoomImageView) view;

			// current image matrix values
			float[] matrix_e = new float[9];
			zoomView.getImageMatrix().getValues(matrix_e);

			// zoomed image's total width/height
			float tw = zoomView.getScale() * zoomView.getImageWidth();
			float th = zoomView.getScale() * zoomView.getImageHeight();

			// zoomed image larger than the screen
			if ((int) tw > ChoppedImagePreviewActivity.screenWidth || (int) th > ChoppedImagePreviewActivity.screenHeight) {

				float currentMatrixX = matrix_e[Matrix.MTRANS_X];

				float shiftX = 0.0f;

				Rect rect = new Rect();
				zoomView.getGlobalVisibleRect(rect);

				// move right
				if (distanceX > 0) {
					// The page is not flush with the screen's left edge, so the gallery is partway
					// between pages and keeps scrolling.
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (currentMatrixX + tw < ChoppedImagePreviewActivity.screenWidth) {
						if (th >= (ChoppedImagePreviewActivity.screenHeight - ChoppedImagePreviewActivity.contentTop)) {
							shiftX = 0.0f;
							zoomView.translateBy(shiftX, -distanceY);
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							super.onScroll(e1, e2, distanceX, distanceY);
						}
					} else {
						// Pans the image itself, adding vertical movement only when it is taller
						// than the viewport below contentTop.
						if (th <= (ChoppedImagePreviewActivity.screenHeight - ChoppedImagePreviewActivity.contentTop)) {
							shiftX = -distanceX;
							zoomView.translateBy(shiftX, 0);
						} else {
							zoomView.translateBy(-distanceX, -distanceY);
						}
					}
				} else if (distanceX < 0) { // move left

					if (rect.right < ChoppedImagePreviewActivity.screenWidth) {
						if (th >= (ChoppedImagePreviewActivity.screenHeight - ChoppedImagePreviewActivity.contentTop)) {
							shiftX = 0.0f;
							zoomView.translateBy(shiftX, -distanceY);
							super.onScroll(e1, e2, distanceX, distanceY);
						} else {
							super.onScroll(e1, e2, distanceX, distanceY);
						}
					} else if (currentMatrixX > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						if (th <= (ChoppedImagePreviewActivity.screenHeight - ChoppedImagePreviewActivity.contentTop)) {
							shiftX = -distanceX;
							zoomView.translateBy(shiftX, 0);
						} else {
							zoomView.translateBy(-distanceX, -distanceY);
						}
					}
				}
			}
			// zoomed image not larger than the screen
			else {
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}

		return false;
	}

	// pay attention to the view's event
	public boolean onTouchEvent(MotionEvent event) {
		// The double-tap detector sees every event before the gallery's own handling.
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View currentView = this.getSelectedView();
			if (currentView instanceof ZoomImageView) {
				zoomView = (ZoomImageView) currentView;

				// current image matrix values
				float[] matrix_e = new float[9];
				zoomView.getImageMatrix().getValues(matrix_e);
				float imageHeight = zoomView.getScale() * zoomView.getImageHeight();
				float imageWidth = zoomView.getScale() * zoomView.getImageWidth();

				// image larger than the screen.
				if ((int) imageWidth > ChoppedImagePreviewActivity.screenWidth
						|| (int) imageHeight > ChoppedImagePreviewActivity.screenHeight) {

					float currentMatrixY = matrix_e[Matrix.MTRANS_Y];
					// The viewport is the screen height minus contentTop; only an image taller
					// than that is snapped back.
					boolean isImageSmallerThanViewPort = imageHeight <= (ChoppedImagePreviewActivity.screenHeight - ChoppedImagePreviewActivity.contentTop);
					boolean mouseUpNeedAutoScroll = isImageSmallerThanViewPort ? false : true;

					if (mouseUpNeedAutoScroll) {
						// top
						if (currentMatrixY > 0) {
							// A gap above the image is closed by flinging it up by that gap.
							zoomView.fling(-currentMatrixY, 200);
						}
						float bottomY = currentMatrixY + imageHeight;
						// bottom
						if (bottomY < (ChoppedImagePreviewActivity.screenHeight - ChoppedImagePreviewActivity.contentTop)) {
							// Example: screen 1920, contentTop 120, image height 2400 and offset
							// -700 put the bottom at 1700, leaving 1920 - 1700 - 120 = 100
							// uncovered, so the image is flung down by 100.
							zoomView.fling((ChoppedImagePreviewActivity.screenHeight - bottomY - ChoppedImagePreviewActivity.contentTop), 200);
						}

					}
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
