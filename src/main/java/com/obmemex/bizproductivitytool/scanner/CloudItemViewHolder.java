/*
 * Per-row view references for CloudFileListAdapter, plus the row position read back by thumbnail
 * threads.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.widget.ImageView;
import android.widget.TextView;

class CloudItemViewHolder {
	final CloudFileListAdapter owner;

	ImageView iconView;

	int position;

	TextView nameView;

	CloudItemViewHolder(CloudFileListAdapter adapter) {
		owner = adapter;
		position = 0;
	}
}
