package com.obmemex.bizproductivitytool.pdf;

import android.widget.ImageView;
import android.widget.TextView;

/**
 *  We use a holder to cache widget id of all items of the adapter
 */
class LocalItemHolder {
	final LocalFileAdapter adapter;
	
    /**
     * Cached once per inflated row so getView skips findViewById when the row is reused.
     */
    ImageView icon;
    TextView label;

    LocalItemHolder(LocalFileAdapter adapter) {
			this.adapter = adapter;
		}
}
