/*
 * Draws contact rows from the given layout, inflating a new view on each call. A named contact
 * shows its name and its first phone pair; a contact without a name gets empty text in both
 * fields.
 */
package com.obmemex.bizproductivitytool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.Contact;
import com.obmemex.bizproductivitytool.beans.StringPair;

import java.util.List;

public class ContactListAdapter extends ArrayAdapter {
	private int layoutResId;

	public ContactListAdapter(Context context, int resId, List list) {
		super(context, resId, list);
		layoutResId = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact item = (Contact) getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(layoutResId, null);
		TextView name;
		TextView number;

		if (item.getName() != null) {
			name = (TextView) view.findViewById(R.id.contact_name);
			name.setText(item.getName());
			number = (TextView) view.findViewById(R.id.contact_number);
			// A named contact needs at least one phone, since get(0) on an empty list throws. The
			// number shows the pair's second value, a space, then its first value.
			String ph = ((StringPair) item.getPhones().get(0)).getSecond();
			number.setText(ph + " "
					+ ((StringPair) item.getPhones().get(0)).getFirst());
		} else {
			name = (TextView) view.findViewById(R.id.contact_name);
			name.setText(null);
			number = (TextView) view.findViewById(R.id.contact_number);
			number.setText(null);
		}

		return view;
	}

}
