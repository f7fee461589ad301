/*
 * Plays the focus marker's scale-down animation, then swaps the marker icon according to whether
 * focusing succeeded. All state is static so CameraPreview can call playAnimation without holding
 * a reference. For that reason the constructor must run first to set the view and load the
 * animation.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obmemex.bizproductivitytool.R;

public class ZoomAnimator implements Animation.AnimationListener {
	private static Animation zoomAnimation;
	private static Activity activity;
	private static ImageView imageView;
	private static boolean animating = false;
	private static boolean zoomSucceeded = false;

	public ZoomAnimator(Activity activity, ImageView imageView) {
		super();
		ZoomAnimator.activity = activity;
		ZoomAnimator.imageView = imageView;
		animating = false;
		loadAnimation();
	}

	public static void playAnimation(Boolean zoomSucceeded) {
		ZoomAnimator.zoomSucceeded = zoomSucceeded;
		// A call while an animation is running only updates the outcome, and onAnimationEnd reads
		// that outcome when it finishes.
		if (!animating) {
			imageView.startAnimation(zoomAnimation);
			animating = true;
		}
	}

	public void loadAnimation() {
		zoomAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_down);
		zoomAnimation.setAnimationListener(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only this animation changes the state; an animation with another identity is ignored.
		if (animation == zoomAnimation) {
			animating = false;
			if (zoomSucceeded) {
				imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_zoom_set));
			} else {
				imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_zoom_fail));
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

}
