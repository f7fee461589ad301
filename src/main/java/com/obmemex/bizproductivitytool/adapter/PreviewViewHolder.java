/*
 * Caches one preview row's number, subtitle and image views, plus its owning adapter, for reuse by
 * getView.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PreviewViewHolder {    
    final PreviewListAdapter adapter;
    
    TextView numberText;
    TextView modiText;
    ImageView preview;

    PreviewViewHolder(PreviewListAdapter adapter) {    
        this.adapter = adapter;
    }
}
