package com.obmemex.bizproductivitytool.pdf;

import android.widget.ImageView;
import android.widget.TextView;

/**
 *  We use a holder to cache widget id of all items of the adapter
 */
class CloudItemHolder {
	final CloudPdfAdapter adapter;
	
    /**
     * Cached once per inflated row so getView skips findViewById when the row is reused.
     */
    ImageView icon;
    TextView label;

    CloudItemHolder(CloudPdfAdapter adapter) {
			this.adapter = adapter;
		}
}
