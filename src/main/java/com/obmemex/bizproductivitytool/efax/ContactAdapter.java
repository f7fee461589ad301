package com.obmemex.bizproductivitytool.efax;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.StringPair;

import java.util.List;

/**
 * Rows of the number picker: one StringPair per number, its type label (second) over the number
 * (first).
 */
class ContactAdapter extends ArrayAdapter {
	private int layoutResId;

	ContactAdapter(Context context, int resId, List phones) {
		super(context, resId, phones);
		layoutResId = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringPair item = (StringPair) getItem(position);
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutResId, null);
		((TextView) view.findViewById(R.id.contact_name)).setText(item.getSecond());
		((TextView) view.findViewById(R.id.contact_number)).setText(item.getFirst());
		return view;
	}
}
