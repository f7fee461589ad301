package com.obmemex.bizproductivitytool.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obmemex.bizproductivitytool.scanner.imageprocessing.ZoomImageView;

import java.util.List;

public class PreviewGalleryAdapter extends BaseAdapter {
    /** The parent context */
    private Activity activity;
    /** The array of bitmaps to display */
    private List bitmaps;

    /** Simple Constructor saving the 'parent' context and the bitmaps */
    public PreviewGalleryAdapter(Activity activity, List bitmaps) {
    
        this.activity = activity;
        this.bitmaps = bitmaps;
    }

    /** Returns the number of bitmaps */
    @Override
    public int getCount() {
    
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
    
        // Items are reached only through getView; this returns null for every position and
        // getItemId returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
    
        return 0;
    }

    /** Returns a zoomable image view for the bitmap at the position */
    @Override
    public View getView(int position, View reuseView, ViewGroup parent) {
    
        // A new ZoomImageView is built on every call and reuseView is ignored; the bitmap must be
        // non-null because its width and height size the view.
        Bitmap bitmap = (Bitmap) bitmaps.get(position);

        ZoomImageView imageView = new ZoomImageView(this.activity, bitmap.getWidth(), bitmap.getHeight());

        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        imageView.setImageBitmap(bitmap);

        return imageView;
    }
}
