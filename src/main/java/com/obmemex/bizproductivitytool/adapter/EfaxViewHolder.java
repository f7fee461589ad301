/*
 * Caches the child views of one efax row so a recycled row can be refilled without repeated
 * findViewById lookups; it also keeps its owning adapter.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class EfaxViewHolder {

    final EfaxListAdapter adapter;
    TextView modiText;
    TextView sizeText;
    ImageView thumbnail;
    TextView flagText;
    TextView numberText;
    TextView pageText;
    TextView originalText;

    EfaxViewHolder(EfaxListAdapter adapter) {
    
        this.adapter = adapter;
    }
}
