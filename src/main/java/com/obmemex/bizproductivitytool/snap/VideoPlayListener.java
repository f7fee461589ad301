/*
 * Switches the video preview from its still image to playback: it frees the preview bitmap, swaps
 * the image view for the video view, hides the controls and play button, and starts the video.
 */
package com.obmemex.bizproductivitytool.snap;

import android.graphics.Bitmap;
import android.view.View;

import com.obmemex.bizproductivitytool.util.Logger;

/**
 * This class is a listener to start video play and change button layout.
 *
 */
class VideoPlayListener implements View.OnClickListener {
    final SnapVideoPreviewActivity activity;

    private final Bitmap bitmap;

    VideoPlayListener(final SnapVideoPreviewActivity activity, final Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(final View view) {
        Logger.logWarningWithTag("BizProductivityTools", "Play Video!");

        // The same bitmap is kept for every click, so a later click finds it recycled and skips
        // it; null is skipped too.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        activity.previewImageView.setVisibility(View.GONE);
        activity.videoView.setVisibility(View.VISIBLE);
        activity.showControls(false);
        activity.playButton.setVisibility(View.GONE);
        activity.videoView.start();
    }
}
