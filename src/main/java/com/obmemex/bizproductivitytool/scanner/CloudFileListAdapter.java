/*
 * List adapter for a cloud folder listing whose rows show an up-folder icon, a folder icon, a
 * cached thumbnail, or a placeholder while a thumbnail is fetched. For a placeholder row, getView
 * registers the holder in holderByPath under the entry name and starts a ThumbnailLoadThread. That
 * thread posts the bytes to imageHandler, a ThumbnailHandler, which sets the image on the matching
 * holder and caches it on the entry. scan.viewMode is shared with the threads as the count of
 * running loads.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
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
import java.util.HashMap;
import java.util.Map;

class CloudFileListAdapter extends BaseAdapter {
	final BrowseCloudScan scan;

	private final Context context;

	ArrayList items;

	// Loader
	Map holderByPath = new HashMap();
	/**
	 * The handler binds to the looper of the thread that builds the adapter, so load results are
	 * applied there; holderByPath above maps entry names to the holders showing placeholders.
	 */
	Handler imageHandler = new ThumbnailHandler(this);

	public CloudFileListAdapter(final BrowseCloudScan scan,
			final Context context, final ArrayList items) {
		this.scan = scan;
		this.context = context;
		this.items = items;
		// A new adapter starts the running-load count at zero.
		scan.viewMode = 0;
	}

	/**
	 * Each call starts its own thread with no queuing; callers check the viewMode limit first.
	 */
	final void loadThumbnail(String linkPath, String path, String itemKey, int i) {
		ThumbnailLoadThread loadThumbnail = new ThumbnailLoadThread(this, i,
				path, linkPath, itemKey);
		loadThumbnail.start();

	}

	public void setItems(final ArrayList items) {
		Logger.logDebugWithTag("BizProductivityTools", "out size:" + items.size());
		this.items = items;
		Logger.logDebugWithTag("BizProductivityTools", "in size:" + this.items.size());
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

		CloudItemViewHolder holder;

		if (v != null) {
			holder = (CloudItemViewHolder) v.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.browse_file_item, parent, false);

			// Configure the view holder
			holder = new CloudItemViewHolder(this);
			holder.nameView = ((TextView) v.findViewById(R.id.txt_name));
			holder.iconView = ((ImageView) v.findViewById(R.id.ic_type));
			v.setTag(holder);
		}

		final FileListEntry entry = (FileListEntry) this.items.get(position);
		if (entry != null) {
			// Set icon and file name
			final Resources rec = holder.iconView.getResources();

			// Tested first because up entries built by CloudListLoadTask also have isFolder set.
			if (entry.isUpDir()) {
				holder.iconView.setImageDrawable(rec.getDrawable(R.drawable.ic_folder_up));
			} else if (entry.getFile().isFolder) {
				holder.iconView.setImageDrawable(rec.getDrawable(R.drawable.ic_folder));
			} else {
				if (entry.getBitmap() != null) {
					holder.iconView.setImageBitmap(entry.getBitmap());
				} else {
					holder.iconView.setImageDrawable(rec.getDrawable(R.drawable.ic_pdf));
					holder.position = position;
					// A recycled holder can stay registered under an older name; ThumbnailHandler
					// compares the row's shown name before using it.
					holderByPath.put(entry.getName(), holder);

					String linkPath = entry.getLinkPath();
					String itemKey = entry.getName();
					String path = entry.getPath();
					// At five or more running loads the row keeps its placeholder until a
					// finishing ThumbnailLoadThread picks it from holderByPath.
					if (scan.viewMode < 5) {
						loadThumbnail(linkPath, path, itemKey, position);
					}
				}
			}
			holder.nameView.setText(entry.getName());

		}
		return v;
	}
}
