package com.obmemex.bizproductivitytool.efax;

import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.Contact;

/**
 * position indexes contacts directly, so the adapter must show contacts in list order.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener
{
	final ContactActivity contactActivity;

	ContactItemClickListener(ContactActivity contactActivity)
	{
		this.contactActivity = contactActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		contactActivity.onContactSelected(((Contact)contactActivity.contacts.get(position)).getPhones(), position);
	}
}
