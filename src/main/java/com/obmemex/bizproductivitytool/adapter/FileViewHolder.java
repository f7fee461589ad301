/*
 * Caches the child views of one file row, including the loading overlay and cancel button, so
 * getView can refill a recycled row without new lookups; it also keeps its owning adapter.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.beans.ColorIcon;

class FileViewHolder {
    final FileListAdapter adapter;

    TextView modiText;
    TextView nameText;
    ImageView thumbnail;
    ImageView typeIcon;
    ColorIcon cloudIcon;
    LinearLayout loadingOverlay;
    Button cancelButton;

    FileViewHolder(FileListAdapter adapter) {
    
        this.adapter = adapter;
    }
}
