/*
 * Feeds a list of FileListEntry items to a ListView for BrowseCloudRoot, one browse_cloud_item row
 * per item, each showing a folder icon, a name and a last-modified time. The time text is parsed
 * with a pattern chosen by the root's cloudType and then reformatted for display. Rows are
 * recycled: a CloudItemViewHolder stored in each row's tag keeps its child views.
 */
package com.obmemex.bizproductivitytool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.beans.FileListEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class CloudItemAdapter extends BaseAdapter
{

	/**
	 * The list is kept by reference, and every element must be a FileListEntry, because getView
	 * casts each one.
	 */
	public CloudItemAdapter(BrowseCloudRoot browseCloudRoot, Context context, ArrayList b)
	{
		super();
		this.browseCloudRoot = browseCloudRoot;
		this.context = context;
		items = b;
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int i)
	{
		Object obj = items.get(i);
		return obj;
	}

	public long getItemId(int i)
	{
		// Row ids are simply positions.
		return i;
	}

	public View getView(int position, View view, ViewGroup viewgroup)
	{
		View mView = null;
		CloudItemViewHolder holder = null;
		// A recycled row already carries its holder in its tag, so the child view lookups are
		// skipped.
		if (view != null)
		{
			mView = view;
			holder = (CloudItemViewHolder) view.getTag();
		} else
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
			mView = mInflater.inflate(R.layout.browse_cloud_item, viewgroup, false);
			holder = new CloudItemViewHolder(this);
			holder.nameView = (TextView) mView.findViewById(R.id.txt_cloud_name);
			holder.timeView = (TextView) mView.findViewById(R.id.txt_modify_time);
			holder.iconView = (ImageView) mView.findViewById(R.id.ic_type);
			mView.setTag(holder);
		}
		FileListEntry flEntry = (FileListEntry) items.get(position);
		if (flEntry != null)
		{
			Resources mResources = holder.iconView.getResources();
			Drawable icon = mResources.getDrawable(R.drawable.ic_folder);
			holder.iconView.setImageDrawable(icon);
			holder.nameView.setText(flEntry.getName());
			try
			{
				Date date = null;
				// Dropbox dates carry English day and month names, hence Locale.US, and the
				// pattern ends with the zone offset. Operator dates are digits only, in yyyyMMddHHmmss
				// form.
				if (AppConstants.CLOUD_TYPE_DROPBOX.equals(browseCloudRoot.cloudType))
				{
					SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.US);
					date = sdf.parse(flEntry.getLastModified());
				} else if (AppConstants.CLOUD_TYPE_OPERATOR.equals(browseCloudRoot.cloudType))
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					date = sdf.parse(flEntry.getLastModified());
				}
				// Example: a time of 14:07 is shown as 02:07 PM, with day and month ahead of the
				// year, using the device's default locale and time zone.
				SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
				String dateText = sdf2.format(date).toString();
				holder.timeView.setText(dateText);
			} catch (ParseException e)
			{
				// A value that does not match the pattern leaves the time blank rather than
				// failing the row.
				holder.timeView.setText("");
				e.printStackTrace();
			}
		}
		return mView;
	}

	private ArrayList items;
	private final Context context;
	final BrowseCloudRoot browseCloudRoot;
}
