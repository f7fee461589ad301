/*
 * Caches a row's name and icon views for FileListAdapter; it is stored as the row's tag.
 */
package com.obmemex.bizproductivitytool.settings;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	final FileListAdapter adapter;

	TextView nameView;
	ImageView iconView;

	ViewHolder(FileListAdapter subAdapter) {
		this.adapter = subAdapter;
	}
}
