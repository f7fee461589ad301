/*
 * List adapter for a cloud folder listing. Each row comes from the browse_file_item layout and
 * shows an icon and a name taken from a FileListEntry. The row's widgets are cached in a
 * CloudItemHolder kept in the view's tag, so a recycled row skips the lookups. updateItems swaps
 * in a new list and tells the list view to redraw.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;

/**
 * Browser directory adapter
 */
class CloudPdfAdapter extends BaseAdapter {
	/** The outer BrowseCloudPDF instance */
	final BrowseCloudPDF pdf;

	/**
	 * Used only to get the layout inflater for new rows.
	 */
	private final Context context;

	/** Current directory's item list */
	private ArrayList items;

	/**
	 * Instantiates a new cloud PDF adapter.
	 * 
	 * @param context
	 *            the context
	 * @param items
	 *            the item list
	 */
	public CloudPdfAdapter(BrowseCloudPDF browseCloudPDF, Context context, ArrayList items) {
		this.pdf = browseCloudPDF;
		this.context = context;
		// The list is kept by reference, so later changes to the caller's list show up here once
		// the list view redraws.
		this.items = items;
	}

	/**
	 * Update items.
	 * 
	 * @param items
	 *            the new item list
	 */
	@SuppressWarnings("unchecked")
	public void updateItems(ArrayList items) {
		Logger.logDebugWithTag("BizProductivityTools", "out size:"
				+ items.size());
		this.items = items;
		Logger.logDebugWithTag("BizProductivityTools", "in size:"
				+ this.items.size());
		// Without this notification the list view keeps its old count and rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudItemHolder holder;

		if (convertView != null) {
			// Recycled rows already hold the holder set below, so findViewById runs once per row
			// view.
			holder = (CloudItemHolder) convertView.getTag();
		}

		else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing false lets the row use the parent's layout params while the list view
			// attaches it.
			convertView = inflater.inflate(R.layout.browse_file_item, parent,
					false);

			holder = new CloudItemHolder(this);
			holder.label = (TextView) convertView.findViewById(R.id.txt_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.ic_type);

			convertView.setTag(holder);
		}

		/* Fill the item content */
		FileListEntry entry = (FileListEntry) items.get(position);
		// A null entry leaves a recycled row showing its previous icon and text.
		if (entry != null) {
			Resources res = holder.icon.getResources();

			/* Set the icon */
			if (!entry.isUpDir()) {
				// Up-directory entries always get the up icon; any other entry gets a folder or
				// PDF icon, chosen by its cloud entry's isFolder flag.
				if (entry.getFile().isFolder) {
					holder.icon
							.setImageDrawable(res.getDrawable(R.drawable.ic_folder));
				} else {
					holder.icon
							.setImageDrawable(res.getDrawable(R.drawable.ic_pdf));
				}
			} else {
				holder.icon.setImageDrawable(res
						.getDrawable(R.drawable.ic_folder_up));
			}

			/* Set the item text */
			holder.label.setText(entry.getName());
		}

		return convertView;
	}

}
