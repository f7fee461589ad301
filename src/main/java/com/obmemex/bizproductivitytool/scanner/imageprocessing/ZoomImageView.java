/*
 * Displays a bitmap through a matrix that can be zoomed, panned, kept inside the view and
 * animated. The drawn transform is baseMatrix followed by suppMatrix. Every change edits
 * suppMatrix and then pushes the combination through setImageMatrix, so getScale reads the support
 * matrix's X scale. Setting a bitmap computes a fit-to-screen rate from the activity's screen size
 * and the stored image size, zooms to it, then centres the image. The animators are Runnables
 * posted to this view's Handler that call zoomAt or translateBy on each frame.
 */
package com.obmemex.bizproductivitytool.scanner.imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obmemex.bizproductivitytool.scanner.ChoppedImagePreviewActivity;

public class ZoomImageView extends ImageView {

    /**
     * Base matrix
     */
    protected Matrix baseMatrix = new Matrix();
    /**
     * Support matrix
     */
    protected Matrix suppMatrix = new Matrix();
    /**
     * Display matrix
     */
    private final Matrix displayMatrix = new Matrix();

    /**
     * Reused buffer for Matrix.getValues, so reading a value allocates nothing; its contents
     * change on every read.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Image bitmap
     */
    protected Bitmap bitmap = null;

    int pointerIdPrimary = -1;
    int pointerIdSecondary = -1;
    /**
     * Image Max scale
     */
    float maxScale = 5.0f;
    /**
     * Image Min scale
     */
    float minScale;

    /**
     * ScrollAnimator and ZoomAnimator post themselves here repeatedly until their duration ends.
     */
    protected Handler handler = new Handler();

    /**
     * Distance already applied by the running fling; fling resets it to 0 and ScrollAnimator
     * updates it on each frame.
     */
    float scrollOffset = 0f;
    private int imageHeight;
    private int imageWidth;
    private float scaleRate;

    public ZoomImageView(Context context, int width, int height) {
        super(context);
        this.imageHeight = height;
        this.imageWidth = width;
        initScaleType();
    }

    /**
     * Takes the smaller ratio so the whole image fits; e.g. screen 1080x1920 and image 2160x1920
     * gives min(0.5, 1.0) = 0.5.
     */
    private void updateScaleRate() {
        float xRate = (float) ChoppedImagePreviewActivity.screenWidth / imageWidth;
        float yRate = (float) ChoppedImagePreviewActivity.screenHeight / imageHeight;
        scaleRate = Math.min(xRate, yRate);
    }

    private void initScaleType() {
        // MATRIX makes ImageView draw with the matrix passed to setImageMatrix instead of fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    protected float getMatrixScale(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Get a matrix value; also resets the minimum scale to 1.
     */
    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        minScale = 1f;
        return matrixValues[valueIndex];
    }

    public void centerImage() {
        float x = 0;
        float y = 0;

        // An offset is added only on an axis where the scaled image is smaller than the screen;
        // e.g. screen width 1080 and scaled width 880 gives x = 100. It adds to the existing
        // translation rather than replacing it.
        final float w = imageWidth * getScale();
        final float h = imageHeight * getScale();
        final float shiftX = ChoppedImagePreviewActivity.screenWidth - w;
        final float shiftY = ChoppedImagePreviewActivity.screenHeight - h;

        if (shiftX > 0) x = shiftX / 2;
        if (shiftY > 0) y = shiftY / 2;

        translateBy(x, y);
        setImageMatrix(getImageViewMatrix());
    }

    protected void zoomTo(float scale) {
        // Zooms about the centre of the view, in view pixels.
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        zoomAt(scale, cx, cy);
    }

    public void translateBy(float x, float y) {
        suppMatrix.postTranslate(x, y);
        setImageMatrix(getImageViewMatrix());
    }

    protected void zoomAt(float scale, float x, float y) {
        // minScale starts at 0 and becomes 1 once getScale runs below, so a first zoom can go
        // under 1 and later zooms cannot.
        if (scale > maxScale) scale = maxScale;
        else if (scale < minScale) scale = minScale;

        // postScale multiplies, so the ratio of target to current is applied; e.g. current 2 and
        // target 3 gives 1.5 about (x, y).
        final float deltaScale = scale / getScale();

        suppMatrix.postScale(deltaScale, deltaScale, x, y);
        setImageMatrix(getImageViewMatrix());
        // Scaling about a point can leave empty space at an edge, so the position is corrected
        // straight after.
        clampTranslation(true, true);
    }

    protected void animateZoom(float scale, float x, float y, float duration) {
        // Splits the change into a per-millisecond rate for ZoomAnimator; e.g. from 1 to 3 over
        // 400 ms gives 0.005 per ms.
        float totalDelta = (scale - getScale());
        float deltaPerMillisecond = totalDelta / duration;
        float startScale = getScale();
        long startTime = System.currentTimeMillis();

        handler.post(new ZoomAnimator(this, duration, startTime, startScale, deltaPerMillisecond, x, y));
    }

    protected void clampTranslation(boolean clampX, boolean clampY) {
        // Without a bitmap there are no bounds to check, so nothing moves.
        if (bitmap == null) return;

        float deltaX = 0f;
        float deltaY = 0f;

        final Matrix imageViewMatrix = getImageViewMatrix();

        final RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Maps the bitmap's bounds through the current matrix to get its rectangle on screen.
        imageViewMatrix.mapRect(bitmapRect);

        // These locals shadow the fields of the same names and hold the displayed size, not the
        // stored image size.
        final float imageHeight = bitmapRect.height();
        final float imageWidth = bitmapRect.width();

        if (clampY) { // Clamp vertical positioning
            final int viewportHeight = getHeight();
            if (imageHeight < viewportHeight) { // Center
                // A smaller image is centred; e.g. view 1000, image 600 and top 50 gives deltaY =
                // -50 + 200 = 150.
                deltaY = -bitmapRect.top + ((viewportHeight - imageHeight) / 2f);
            } else if (bitmapRect.top > 0f) deltaY = -bitmapRect.top;
            else if (bitmapRect.bottom < viewportHeight) deltaY = getHeight() - bitmapRect.bottom;
        }

        if (clampX) { // Clamp horizontal positioning
            final int viewportWidth = getWidth();
            // A wider image is only moved when a gap shows; the left edge is checked before the
            // right.
            if (imageWidth < viewportWidth) { // Center
                deltaX = -bitmapRect.left + ((viewportWidth - imageWidth) / 2f);
            } else if (bitmapRect.left > 0f) deltaX = -bitmapRect.left;
            else if (bitmapRect.right < viewportWidth) deltaX = viewportWidth - bitmapRect.right;
        }

        translateBy(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    protected void fling(float scrollDistance, float duration) {
        // ScrollAnimator measures progress from 0, so the offset left by an earlier fling must be
        // cleared first.
        scrollOffset = 0f;
        long startTime = System.currentTimeMillis();
        float deltaPerMillisecond = scrollDistance / duration;
        handler.post(new ScrollAnimator(this, duration, startTime, deltaPerMillisecond));
    }

    public int getImageHeight() {
        return imageHeight;
    }

    protected Matrix getImageViewMatrix() {
        // The same instance is rebuilt on each call, so a caller holding it sees it change on the
        // next call.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Get the current support scale.
     *
     * @return The current support scale.
     */
    protected float getScale() {
        return getMatrixScale(suppMatrix);
    }

    public float getScaleRate() {
        return scaleRate;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Claims the first Back press so that onKeyUp later receives a tracked event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back while zoomed in returns to scale 1 and is consumed; at scale 1 or below the default
        // Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && getScale() > 1.0f) {
            zoomTo(1.0f);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateScaleRate();
        // Fits the image about the screen centre and then centres it; the screen size comes from
        // static fields of ChoppedImagePreviewActivity.
        this.zoomAt(scaleRate, ChoppedImagePreviewActivity.screenWidth / 2f, ChoppedImagePreviewActivity.screenHeight / 2f);
        this.centerImage();
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

}
