/*
 * List adapter for a local folder listing that uses the same browse_file_item row layout as the
 * cloud adapter. It loads thumbnails synchronously inside getView through BitmapUtil.loadThumbnail
 * and caches each bitmap on its FileListEntry, so later binds of that row skip the load. Rows with
 * no path, or whose load returns null, show the PDF placeholder drawable.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.FileListEntry;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;

public class LocalFileListAdapter extends BaseAdapter {
	final BrowseLocalScan scan;

	private final Context context;

	/**
	 * Raw list of FileListEntry objects; setItems swaps the whole reference rather than copying
	 * its contents.
	 */
	private ArrayList items;

	public LocalFileListAdapter(final BrowseLocalScan scan, final Context context, final ArrayList items) {
		this.scan = scan;
		this.context = context;
		this.items = items;
	}

	/**
	 * Logs the size before and after assignment, then notifies so the ListView rebinds its visible
	 * rows.
	 */
	public void setItems(final ArrayList items) {
		Logger.logDebugWithTag("BizProductivityTools", "out size:"+items.size());
		this.items = items;
		Logger.logDebugWithTag("BizProductivityTools", "in size:"+this.items.size());
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return this.items.size();
	}

	@Override
	public Object getItem(final int position) {

		return this.items.get(position);
	}

	@Override
	public long getItemId(final int position) {

		return position;
	}

	@Override
	public View getView(int position, View v, final ViewGroup parent) {

		LocalItemViewHolder holder;

		// A recycled row already carries its holder as the view tag, set when it was first
		// inflated below.
		if (v != null) {
			holder = (LocalItemViewHolder) v.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.browse_file_item, parent, false);

			// Configure the view holder
			holder = new LocalItemViewHolder(this);
			holder.nameView = ((TextView) v.findViewById(R.id.txt_name));
			holder.iconView = ((ImageView) v.findViewById(R.id.ic_type));
			v.setTag(holder);
		}

		final FileListEntry entry = (FileListEntry) this.items.get(position);

		if (entry != null) {
			// Set icon and file name
			final Resources rec = holder.iconView.getResources();

			if (entry.isUpDir()) {
				holder.iconView.setImageDrawable(rec.getDrawable(R.drawable.ic_folder_up));

			} else if (entry.getFile().isFolder) {
				holder.iconView.setImageDrawable(rec.getDrawable(R.drawable.ic_folder));
			} else {
				if (entry.getBitmap() != null) {
					holder.iconView.setImageBitmap(entry.getBitmap());
				} else {
					String vPath = entry.getPath();
					Logger.logDebug("iamge Path = " + vPath);
					if (vPath != null) {
						// This runs on the UI thread during binding, so each uncached image is
						// read at the moment its row is drawn.
						Bitmap originalBitmap = BitmapUtil.loadThumbnail(vPath, 6);
						if (originalBitmap != null) {
							// Once the bitmap is cached, the next bind of this position takes the
							// getBitmap branch and reads nothing from storage.
							entry.setBitmap(originalBitmap);
							items.set(position, entry);
							holder.iconView.setImageBitmap(originalBitmap);
						} else {
							// A null load result falls back to the PDF placeholder and caches
							// nothing, so the load is tried again on the next bind.
							holder.iconView.setImageDrawable(rec.getDrawable(R.drawable.ic_pdf));
						}
					} else {
						holder.iconView.setImageDrawable(rec.getDrawable(R.drawable.ic_pdf));
					}
				}
			}
			holder.nameView.setText(entry.getName());

		}
		return v;
	}
}
