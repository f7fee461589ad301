package com.obmemex.bizproductivitytool.snap;

import android.media.MediaPlayer;
import android.view.View;

/**
 * This class is a listener to show the play button and action bar after video playback completes.
 *
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final SnapVideoPreviewActivity activity;

    VideoCompletionListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // Restores the play button and action bar that VideoPlayListener hides when playback
        // starts.
        activity.playButton.setVisibility(View.VISIBLE);
        activity.showControls(true);
    }
}
