package com.obmemex.bizproductivitytool.efax;

import android.view.View;
import android.widget.AdapterView;

import com.obmemex.bizproductivitytool.beans.Contact;

/**
 * position indexes contactList directly, so the adapter must show contacts in list order.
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
		// Stored on the activity before selectContact is called, so both see the same number.
		contactActivity.selectedNumber = ((Contact)contactActivity.contactList.get(position)).getNumber();
		contactActivity.selectContact(contactActivity.selectedNumber, position);
	}
}
