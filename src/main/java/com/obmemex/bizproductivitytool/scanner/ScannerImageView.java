/*
 * ImageView that draws a closed polygon through a list of corner points over its image and lets
 * the user drag any corner. While a corner is dragged, a magnified circular crop around it appears
 * in a separate zoom view. setPoints, setSourceImage and setZoomViewBitmap must be called before
 * touch input: onTouchEvent reads the points list, edits its OpenCV Point objects in place, and
 * updates the zoom view on every event. Points are compared directly with touch coordinates, so
 * they are in view coordinates.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.List;

import org.opencv.core.Point;

//extend android.widget.ImageView class
@SuppressLint("WrongCall")
public class ScannerImageView extends ImageView {
    //list to hold the points
    private List points;

    //image bitmap
    private Bitmap sourceImage;
    /**
     * Bordered copy made in setSourceImage; the magnifier samples from this copy, not from
     * sourceImage.
     */
    private Bitmap scaledImage;

    //drawing paint objects
    Paint circlePaint;
    Paint linePaint;
    Paint markerPaint;

    /**
     * Position of the selected corner as of the last touch event, truncated to int.
     */
    int pointX;
    int pointY;

    /**
     * Latest magnifier bitmap; it is recycled once no corner is selected.
     */
    Bitmap zoomBitmap;
    private ImageView zoomView;
    boolean isTouching;

    //constructors
    public ScannerImageView(Context context) {
        super(context);
        initPaints();
    }

    public ScannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScannerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Index into points of the corner being dragged, or -1 when none is.
     */
    int selectedIndex = -1;
    public boolean zooming = false;

    //draw a circular magnified crop of the source image with a cross-hair in the middle
    private Bitmap createCenterCropBitmap(float x, float y) {
        this.zooming = true;
        Context c = this.getContext();
        c.getResources().getDisplayMetrics();

        // The circle radius is width/8 in integer division. For a 1200-pixel-wide source that
        // gives 150, so the circle is centred at (150,150) on the 280 by 280 bitmap.
        int width_origin = sourceImage.getWidth();

        Logger.logDebugWithTag("centercrop", "center: width=" + width_origin);
        float centerX = width_origin / 8;
        float centerY = centerX;

        Bitmap sourceBitmap = scaledImage;
        int r = 280;
        Bitmap bitmap = Bitmap.createBitmap(r, r, scaledImage.getConfig());
        Canvas canvas = new Canvas(bitmap);
        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shaderMatrix = new Matrix();
        Paint paint = new Paint();
        paint.setShader(shader);

        shaderMatrix.reset();
        // The caller passes the negated corner, so the shader shifts the image by (centerX -
        // pointX, centerY - pointY) and the corner lands under the circle's centre. Example:
        // corner (400,300) with centerX 150 gives a translation of (-250,-150), putting image
        // pixel (400,300) at (150,150).
        shaderMatrix.postTranslate(x + centerX, y + centerY);
        shader.setLocalMatrix(shaderMatrix);
        canvas.drawCircle(centerX, centerY, centerX, paint);

        Paint p = new Paint();
        p.setColor(0xFF00FFFF);
        p.setStrokeWidth(2);
        int a = 6;
        // Each cross-hair arm is one sixth of centerX; 150 gives 25, so each line is 50 pixels
        // long.
        a = (int) centerX / a;
        canvas.drawLine(centerX - a, centerY, centerX + a, centerY, p);
        canvas.drawLine(centerX, centerY - a, centerX, centerY + a, p);

        return bitmap;

    }

    //initialize paints
    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setARGB(120, 34, 238, 242);
        circlePaint.setStrokeWidth(4);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setARGB(180, 34, 238, 242);
        linePaint.setStrokeWidth(2);

        markerPaint = new Paint();
        markerPaint.setColor(Color.RED);
    }

    //pass in the corner points
    public void setPoints(List pointsList, int x, int y) {
        // The list is kept by reference, so the caller sees the corners that onTouchEvent moves.
        points = pointsList;
    }

    //return the image
    public Bitmap getSourceImage() {
        return sourceImage;
    }

    public ImageView getZoomViewBitmap() {
        return zoomView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (points != null) {

            // Each point gets a radius-100 circle and a line to the next point; the last point
            // links back to the first, which closes the shape.
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle((float) ((Point) points.get(i)).x, (float) ((Point) points.get(i)).y, 100, circlePaint);

                if (points.size() == (i + 1)) {
                    canvas.drawLine((float) ((Point) points.get(i)).x, (float) ((Point) points.get(i)).y, (float) ((Point) points.get(0)).x, (float) ((Point) points.get(0)).y, linePaint);
                } else {
                    canvas.drawLine((float) ((Point) points.get(i)).x, (float) ((Point) points.get(i)).y, (float) ((Point) points.get(i + 1)).x, (float) ((Point) points.get(i + 1)).y, linePaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent view) {
        //get the current action
        int eventAction = view.getAction();

        //get x and y axes of touch event
        int X = (int) view.getX();
        int Y = (int) view.getY();

        Logger.logDebugWithTag("BizProductivityTools", "x: " + X);
        Logger.logDebugWithTag("BizProductivityTools", "y: " + Y);

        //switch actions
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:

                //check if near existing point
                if (points != null) {
                    for (int i = 0; i < points.size(); i++) {
                        // Picks the first point whose open ±100 square contains the touch,
                        // matching the drawn radius. Example: point (300,300) is hit by a touch at
                        // (390,250) but not by one at (400,300).
                        if ((X > (((Point) points.get(i)).x - 100)) && (X < (((Point) points.get(i)).x + 100))) {
                            if ((Y > (((Point) points.get(i)).y - 100)) && (Y < (((Point) points.get(i)).y + 100))) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                }
                isTouching = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                isTouching = false;
                break;

            case MotionEvent.ACTION_MOVE:
                //check if existing point is currently selected
                //update position
                if (selectedIndex >= 0) {
                    // The stored corner sits 15 px left of and above the finger. X is accepted
                    // from 15 to width+14, so x ranges from 0 to width-1; X = 15 stores 0. Y works
                    // the same way against the height.
                    if (X >= 15 && X < this.getWidth() + 15) {
                        ((Point) points.get(selectedIndex)).x = X - 15;
                    }
                    if (Y >= 15 && Y < this.getHeight() + 15) {
                        ((Point) points.get(selectedIndex)).y = Y - 15;
                    }

                }
                isTouching = true;
                break;

        }

        //redraw the canvas
        invalidate();
        // With a corner selected, the magnifier is rebuilt from its current position on every
        // event, including ACTION_DOWN.
        if (selectedIndex >= 0) {
            pointX = (int) ((Point) points.get(selectedIndex)).x;
            pointY = (int) ((Point) points.get(selectedIndex)).y;
            zoomBitmap = createCenterCropBitmap(-pointX, -pointY);
            zoomView.setBackgroundResource(0);
            zoomView.setImageBitmap(zoomBitmap);

        } else {
            // With no selection, the last magnifier bitmap is recycled and the zoom view is
            // cleared to transparent.
            if (zoomBitmap != null) {
                zoomBitmap.recycle();
            }
            Logger.logDebugWithTag("Image", "zoomView Bmp : " + zoomBitmap);
            zoomView.setImageResource(android.R.color.transparent);
            System.gc();
        }

        // The event is always consumed, so this view keeps receiving MOVE and UP for the gesture.
        return true;
    }

    //store the image and a bordered copy of it for zooming
    public void setSourceImage(Bitmap newImage) {

        sourceImage = newImage;
        scaledImage = BitmapUtil.addBlackBorder(sourceImage, 1);
    }

    public void setZoomViewBitmap(ImageView zoomView) {

        this.zoomView = zoomView;
    }
}
