/*
 * Holds the icon and name views of one local list row so recycled rows skip findViewById.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.widget.ImageView;
import android.widget.TextView;

class LocalItemViewHolder {
	final LocalFileListAdapter owner;

	ImageView iconView;

	TextView nameView;

	LocalItemViewHolder(LocalFileListAdapter adapter) {
		owner = adapter;
	}
}
