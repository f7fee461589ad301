/*
 * Animates a zoom as a Runnable that reposts itself to the owner's Handler. Each run computes the
 * scale for the elapsed time and applies it through zoomAt about a fixed focus point, stopping
 * when the duration is reached.
 */
package com.obmemex.bizproductivitytool.scanner.imageprocessing;

class ZoomAnimator implements Runnable {
  private final long startTime;
  private final float duration;
  private final float scaleDelta;
  private final float startScale;
  final ZoomImageView owner;
  private final float focusX;
  private final float focusY;

  ZoomAnimator(ZoomImageView owner, float duration, long startTime, float startScale,
      float scaleDelta, float focusX, float focusY) {
    this.owner = owner;
    this.duration = duration;
    this.startTime = startTime;
    this.startScale = startScale;
    this.scaleDelta = scaleDelta;
    this.focusX = focusX;
    this.focusY = focusY;
  }

  @Override public void run() {
    long currentTime = System.currentTimeMillis();
    float interpolatedTime = Math.min(duration, currentTime - startTime);
    // scaleDelta is per millisecond and elapsed time is capped at duration, so the final run lands
    // on the target; e.g. start 1, delta 0.01 and 200 ms elapsed gives 3.
    float scale = startScale + (scaleDelta * interpolatedTime);
    owner.zoomAt(scale, focusX, focusY);

    if (interpolatedTime < duration) {
      owner.handler.post(this);
    }
  }
}
