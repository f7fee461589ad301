/*
 * Animates a fling as a Runnable that reposts itself to the owner's Handler. Each run moves the
 * image vertically by the distance covered since the last run, and it stops once the duration has
 * elapsed.
 */
package com.obmemex.bizproductivitytool.scanner.imageprocessing;

class ScrollAnimator implements Runnable {
  private final long startTime;
  private final float duration;

  private final float speed;
  final ZoomImageView owner;

  ScrollAnimator(ZoomImageView owner, float duration, long startTime, float speed) {
    this.owner = owner;
    this.duration = duration;
    this.startTime = startTime;
    this.speed = speed;
  }

  @Override public void run() {
    long currentTime = System.currentTimeMillis();
    float interpolatedTime = Math.min(duration, currentTime - startTime);
    // owner.scrollOffset holds the distance already applied, so only the difference is moved; e.g.
    // speed 2, 100 ms elapsed and offset 150 gives 50.
    float offset = (speed * interpolatedTime) - owner.scrollOffset;

    owner.translateBy(0, offset);

    owner.scrollOffset = (speed * interpolatedTime);
    if (interpolatedTime < duration) {
      owner.handler.post(this);
    }
  }
}
