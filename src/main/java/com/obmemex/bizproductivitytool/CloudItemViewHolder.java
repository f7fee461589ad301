/*
 * Caches one cloud list row's name, time and icon views, so a recycled row is rebound without new
 * lookups.
 */
package com.obmemex.bizproductivitytool;

import android.widget.ImageView;
import android.widget.TextView;

class CloudItemViewHolder
{

	CloudItemViewHolder(CloudItemAdapter cloudItemAdapter)
	{
		this.adapter = cloudItemAdapter;
	}

	TextView nameView;
	TextView timeView;
	ImageView iconView;
	final CloudItemAdapter adapter;
}
