/*
 * Supplies the rows of CopyDirectoryFragment's directory list from an ArrayList of FileListEntry
 * items, one row per item, with the position used as the row id. getView inflates browse_file_item
 * only when no recycled row is passed in. It caches the row's name and icon views in a ViewHolder
 * stored as the row's tag, so recycled rows skip findViewById. setItems swaps in a whole new list
 * and calls notifyDataSetChanged so the list redraws.
 */
package com.obmemex.bizproductivitytool.settings;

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

class FileListAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList items;

	final CopyDirectoryFragment fragment;

	public FileListAdapter(final CopyDirectoryFragment subFragment, final Context context, final ArrayList items) {
		this.fragment = subFragment;
		this.context = context;
		this.items = items;
	}

	/**
	 * The list must not be null: its size is read for the log before it is stored.
	 */
	public void setItems(ArrayList items) {
		Logger.logDebugWithTag("sample", "out size:" + items.size());
		this.items = items;
		Logger.logDebugWithTag("sample", "in size:" + this.items.size());
		this.notifyDataSetChanged();

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.browse_file_item, parentView, false);
			holder = new ViewHolder(this);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ic_type);
			convertView.setTag(holder);
		}

		// A null element still gets a row. That row keeps whatever a recycled view last showed, or
		// the layout defaults for a newly inflated one.
		FileListEntry item = (FileListEntry) items.get(position);
		if (item != null) {
			Resources resources = holder.iconView.getResources();

			// Up entries get the folder-up icon. Directories get the folder icon, and every other
			// entry (a .jpg) gets the photo icon.
			if (!item.isUpDir()) {
				if (item.getFile().isFolder) {
					holder.iconView.setImageDrawable(resources.getDrawable(R.drawable.ic_folder));
				} else {
					holder.iconView.setImageDrawable(resources.getDrawable(R.drawable.ic_photo));
				}
			} else {
				holder.iconView.setImageDrawable(resources.getDrawable(R.drawable.ic_folder_up));
			}

			holder.nameView.setText(item.getName());
		}

		return convertView;
	}

}
