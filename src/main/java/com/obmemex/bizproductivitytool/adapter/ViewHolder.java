/*
 * Caches a list_item row's child views, so getView finds them again through one getTag call
 * instead of repeated findViewById lookups on recycled rows.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.beans.ColorIcon;

class ViewHolder {
    TextView modifiedTimeText;
    TextView fileNameText;
    ImageView previewImage;
    ImageView typeImage;
    ColorIcon cloudIcon;
    LinearLayout loadingOverlay;
    Button cancelButton;
    final CloudFileAdapter adapter;

    ViewHolder(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }
}
