/*
 * Toggles the video preview's controls on each touch-down, showing them when the action bar is
 * hidden and hiding them when it shows.
 */
package com.obmemex.bizproductivitytool.snap;

import android.view.MotionEvent;
import android.view.View;

/**
 * This class is a listener to hide or show video action bar.
 *
 */
class VideoTouchListener implements View.OnTouchListener {
    final SnapVideoPreviewActivity activity;

    VideoTouchListener(final SnapVideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionevent) {
        switch (motionevent.getAction()) {
        // Other actions such as move or up change nothing.
        case MotionEvent.ACTION_DOWN:
            if (!activity.actionBar.isShowing()) {
                activity.showControls(true);
            } else {
                activity.showControls(false);
            }
            break;
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
