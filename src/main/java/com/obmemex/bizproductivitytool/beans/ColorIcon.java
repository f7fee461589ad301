/*
 * An ImageView that shows a drawable resource recoloured through a ColorFilter. loadResource
 * decodes the resource and keeps the filter, then updateImage draws a filtered copy and displays
 * it.
 */
package com.obmemex.bizproductivitytool.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorIcon extends ImageView {

	private Bitmap bitmap = null;
	private Paint paint = new Paint();
	ColorFilter colorFilter;

	public ColorIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
	}

	private void updateImage() {
		
		// decodeResource returns null when the resource cannot be decoded, and in that case the
		// current image is left as it is.
		if (this.bitmap != null) {
			setImageBitmap(applyColorFilter(bitmap, colorFilter));
		}
	}

	public Bitmap applyColorFilter(Bitmap bitmap, ColorFilter filter) {
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		// The shared paint keeps this filter after the call; passing a null filter clears it.
		paint.setColorFilter(filter);
		canvas.drawBitmap(bitmap, 0f, 0f, paint);
		return resultBitmap;
	}

	public void loadResource(int resourceId, ColorFilter colorFilter) {
		this.bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		this.colorFilter = colorFilter;
		updateImage();
	}
}
