/*
 * Shows ScanItem previews as numbered rows and can hand the current items back as a list. getView
 * reuses recycled rows through a PreviewViewHolder tag and fills in the number, subtitle and
 * thumbnail.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.ScanItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Custom list adapter for preview page
 * 
 *
 **/
public class PreviewListAdapter extends ArrayAdapter {

    Context context;

    private HashMap checkedItems = new HashMap();
    
    public PreviewListAdapter(Context context, List data) {
    
        // Resource id 0 is passed because getView inflates list_preview_item itself.
        super(context, 0, data);

        this.context = context;
    }

    /**
     * Copies every entry, in adapter order, into a new ArrayList; with no entries the returned
     * list is empty.
     */
    public ArrayList getItems() {
    
        ArrayList list = new ArrayList();
        int count = getCount();

        if (count > 0) {
        
            for (int i = 0; i < count; i++) {            
                ScanItem entry = (ScanItem) getItem(i);
                list.add(entry);
            }
            return list;
        }
        return list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    
        ScanItem item = (ScanItem) getItem(position);

        PreviewViewHolder holder = null;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
        
            convertView = mInflater.inflate(R.layout.list_preview_item, null);

            holder = new PreviewViewHolder(this);

            holder.numberText = (TextView) convertView.findViewById(R.id.txt_numbering);
            holder.modiText = (TextView) convertView.findViewById(R.id.modi_time);
            holder.preview = (ImageView) convertView.findViewById(R.id.previewImage);

            convertView.setTag(holder);
        } else {
            holder = (PreviewViewHolder) convertView.getTag();
        }

        // findViewById returns null when the inflated layout has no txt_numbering view, so the
        // number is written only if that view exists.
        if (holder.numberText != null) {
        
            // Numbers below 10 get two trailing spaces, so position 4 shows "5  " and position 9
            // shows "10".
            if (position + 1 < 10) {
                holder.numberText.setText(Integer.toString(position + 1) + "  ");
            } else {            
                holder.numberText.setText(Integer.toString(position + 1));
            }
        }
        holder.modiText.setText(item.getSubtitle());
        holder.preview.setImageBitmap(item.getThumbnail());

        // Each row gets the selector background, replacing whatever a recycled row had.
        convertView.setBackgroundResource(R.drawable.selector_listview_item);

        return convertView;
    }
}
