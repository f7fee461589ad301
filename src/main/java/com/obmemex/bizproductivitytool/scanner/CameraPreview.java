/*
 * Shows a camera preview inside a view group, choosing preview and picture sizes and starting the
 * preview as its SurfaceView's holder reports created, changed and destroyed. setCamera must be
 * given an open camera, and each surface callback does nothing while camera is null.
 * surfaceCreated binds the holder and starts the preview; surfaceChanged stops it, applies the
 * chosen sizes and restarts it; surfaceDestroyed stops it. A touch shows a focus marker under the
 * finger on DOWN, and on UP starts autofocus through FocusCallback and plays the ZoomAnimator
 * animation.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.util.Logger;

import java.io.IOException;
import java.util.List;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	/**
	 * Chosen in surfaceChanged and used by onLayout for its aspect ratio; null before the first
	 * surfaceChanged or when no 4:3 size is offered.
	 */
	Size previewSize;
	Size pictureSize;
	List supportedPreviewSizes;
	List supportedPictureSizes;
	Camera camera;
	private int orientation;
	boolean focused = false;
	/**
	 * Static, so shared by every instance; setCamera only ever sets it to true.
	 */
	public static boolean autoFocusSupported = false;
	/**
	 * Written through setPreviewing, which FocusCallback calls once autofocus reports back.
	 */
	private boolean previewing;
	ImageView zoomView;
	Activity activity;

	@SuppressWarnings("deprecation")
	CameraPreview(Context context, SurfaceView surfaceView, ImageView zoomView) {
		super(context);
		activity = (Activity) context;
		this.surfaceView = surfaceView;
		this.zoomView = zoomView;
		// Hidden until the first touch places it.
		this.zoomView.setVisibility(View.INVISIBLE);
		surfaceHolder = this.surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		previewing = false;
	}

	/**
	 * Choose the 4:3 preview size closest to the display size
	 */
	private Size chooseOptimalSize(List<Size> choices) {
		// Distance is the sum of the width and height differences from the display. Example with a
		// 1080 x 1920 display: 1440 x 1080 scores 360 + 840 = 1200 and is 4:3 (1440 * 3 == 1080 *
		// 4), so it is kept unless a closer 4:3 size follows. Sizes that are not 4:3 never replace
		// the best, so null comes back when none is 4:3.
		Size size = null;
		int sizeWidth = 0;
		int sizeHeight = 0;
		int diff = Integer.MAX_VALUE;
		if (choices.size() > 0) {
			for (Size option : choices) {
				int width = option.width;
				int height = option.height;

				Point displaySize = new Point(getDisplayMetrics2().widthPixels, getDisplayMetrics2().heightPixels);
				int newDiff = Math.abs(width - displaySize.x) + Math.abs(height - displaySize.y);
				// An equal distance is taken, and the loop stops, only when that size is also 4:3.
				if (newDiff != diff) {					
					if (newDiff < diff) { // first found or closer
						if (width * 3 == height * 4) {  // 4:3 only
							diff = newDiff;
							sizeWidth = width;
							sizeHeight = height;
						}
					}
				} else if (width * 3 == height * 4) {
					// same distance as the best so far: take this size
					sizeWidth = width;
					sizeHeight = height;
					break;
				}
			}
		} else {
			// An empty list yields the display size itself.
			return camera.new Size(getDisplayMetrics2().widthPixels,getDisplayMetrics2().heightPixels);
		}

		if (sizeWidth > 0 && sizeHeight > 0) {
			size = camera.new Size(sizeWidth, sizeHeight);
		}

		return size;
	}

	/**
	 * Choose the largest picture size within 3508 x 2480
	 */
	private Size chooseBestPictureSize(List<Size> choices) {
		// The bound is checked in both orientations. Example: 4000 x 3000 is skipped, and 3264 x
		// 2448 (7,990,272 pixels) beats 2592 x 1944 (5,038,848). On a pixel tie the earlier size
		// stays, and null comes back when nothing fits.
		Size size = null;
		if (choices != null && choices.size() > 0) {
			for (Size option : choices) {
				if ((option.width <= 3508 && option.height <= 2480)
						|| (option.width <= 2480 && option.height <= 3508)) {
					if (size == null) {
						size = option;
					} else {
						int historyPix = size.width * size.height;
						int currentPix = option.width * option.height;
						if (currentPix > historyPix) {
							size = option;
						}
					}
				}
			}
		} else {
			// A null or empty list falls back to the camera's current picture size.
			return camera.getParameters().getPictureSize();
		}
		return size;
	}

	protected DisplayMetrics getDisplayMetrics2() {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = getResources().getDisplayMetrics();
		return metrics;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
		if (this.camera != null) {
			supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
			supportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();
			requestLayout();
			// Set autofocus & steady photo
			Parameters parameters = this.camera.getParameters();
			List<String> supportedSceneModes = parameters.getSupportedSceneModes();
			if (supportedSceneModes != null && supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_STEADYPHOTO)) {
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
			}
			List<String> supportedFocusModes = parameters.getSupportedFocusModes();
			if (supportedFocusModes != null && supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
				autoFocusSupported = true;
				parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
			}
			parameters.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
			this.camera.setParameters(parameters);
		}
	}

	public void setPreviewing(boolean previewing) {
		this.previewing = previewing;
	}

	public void triggerAutoFocus() {
		// camera must already be set; the result arrives in FocusCallback.
		camera.autoFocus(new FocusCallback(this));
	}

	public int getOrientation() {
		return orientation;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Only the first child is placed, and only when the bounds changed.
		if (changed && getChildCount() > 0) {
			final View child = getChildAt(0);

			int width = right - left;
			int height = bottom - top;

			int previewWidth = width;
			int previewHeight = height;
			if (previewSize != null) {
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
			}
			// Center the child SurfaceView within the parent.
			if (width * previewHeight > height * previewWidth) {
				final int scaledChildWidth = previewWidth * height / previewHeight;
				child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
			} else {
				final int scaledChildHeight = previewHeight * width / previewWidth;
				child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.logWarningWithTag("BizProductivityTools", "surface-onMeasure");
		
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(
				getSuggestedMinimumHeight(), heightMeasureSpec));
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			zoomView.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom));
			zoomView.setVisibility(View.VISIBLE);
			// The 200 x 200 marker is offset by half its size so it centres on the touch point.
			RelativeLayout.LayoutParams zoomLayout = new RelativeLayout.LayoutParams(200, 200);
			zoomLayout.setMargins((int) event.getX() - 100, (int) event.getY() - 100, 0, 0);
			zoomView.setLayoutParams(zoomLayout);
			break;
		case MotionEvent.ACTION_UP:
			triggerAutoFocus();
			// playAnimation relies on static state that only the ZoomAnimator constructor sets.
			ZoomAnimator.playAnimation(true);
			break;
		}
		// Returning true on DOWN keeps the following MOVE and UP events coming to this view.
		return true;
	}

	@SuppressWarnings("deprecation")
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Logger.logWarningWithTag("BizProductivityTools", "surfaceChanged");
		if (camera != null) {
			// The preview is stopped before its size is changed and started again once the new
			// parameters are applied.
			camera.stopPreview();

			Camera.Parameters parameters = camera.getParameters();

			// A null list leaves the previous choice in place.
			if (this.supportedPreviewSizes != null) {
				previewSize = chooseOptimalSize(this.supportedPreviewSizes);
			}
			if (this.supportedPictureSizes != null) {
				pictureSize = chooseBestPictureSize(this.supportedPictureSizes);
			}

			if (previewSize != null && pictureSize != null) {
				Logger.logDebugWithTag("Preview", "preview w= " + previewSize.width + ", h = " + previewSize.height
						+ "  picture w=" + pictureSize.width + " ,h=" + pictureSize.height);
			}

			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.width, previewSize.height);
			}
			if (pictureSize != null) {
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
			}

			requestLayout();

			camera.setParameters(parameters);
			camera.startPreview();
		}
	}

	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.logWarningWithTag("BizProductivityTools", "surfaceCreated");
		try {
			if (camera != null) {
				// Rotates the displayed preview 90 degrees clockwise.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				// Pictures come out as JPEG at quality 100, the top of the 1 to 100 range.
				parameters.setJpegQuality(100);
				parameters.setPictureFormat(ImageFormat.JPEG);
				camera.setParameters(parameters);
				camera.startPreview();
			}
		} catch (IOException e) {
			// On failure the preview is not started and the exception is only logged.
			Logger.logInfoWithTag("Preview", "IOException caused by setPreviewDisplay()" + e);
		}
	}

	@SuppressWarnings("deprecation")
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Only the preview is stopped; the camera is not released here.
			camera.stopPreview();
		}
	}
}
