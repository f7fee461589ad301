/*
 * Lets the user pick a phone number from the device contacts and returns it to the caller as the
 * CONTACT_RESULT_NUMBER extra. On each resume, and through updateSearchResults, createAdapter
 * queries the contacts provider. It groups the phone rows into one Contact per contact id, holding
 * all of that contact's numbers, and puts a ContactListAdapter on the list. The contacts field
 * keeps that last-built list, so the positions passed to onContactSelected and showPhoneDialog
 * index into it. A contact with one number finishes the activity at once; a contact with several
 * first opens a dialog listing its numbers.
 */
package com.obmemex.bizproductivitytool.efax;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.adapter.ContactListAdapter;
import com.obmemex.bizproductivitytool.beans.Contact;
import com.obmemex.bizproductivitytool.beans.StringPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
public class ContactActivity extends ListActivity{
	private ListView listView;
	EditText searchEditText;
	private InputMethodManager imm;
	private Cursor queryCursor = null;
	private Cursor activeCursor = null;
	/**
	 * Result code used for every finish from this activity, both after a number is chosen and on
	 * back.
	 */
	static int defaultResult = 0;
	AlertDialog dialog = null;
	private Contact currentContact = null;
	List contacts = null;
	private List currentPhones = null;
	List dialogPhones = null;
	private StringPair selectedPhone = null;

	/**
	 * Shows the numbers of the contact at the given index of the list last built by createAdapter.
	 * Touching outside the dialog doesn't dismiss it. The phones list and the dialog are kept in
	 * the package fields dialogPhones and dialog.
	 */
	@SuppressWarnings("deprecation")
	private void showPhoneDialog(int index) {
		{
			ListView lv = new ListView(this);
			lv.setFadingEdgeLength(0);
			Contact currentContact = (Contact) contacts.get(index);
			dialogPhones = currentContact.getPhones();
			ContactAdapter adapter = new ContactAdapter(this,
					R.layout.custom_dialog_contact_listview, dialogPhones);
			lv.setAdapter(adapter);
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setView(lv);
			dialog = alertDialog.create();
			dialog.setCanceledOnTouchOutside(false);
			lv.setOnItemClickListener(new ContactItemClickListener2(this));
			dialog.show();
		}
	}

	/**
	 * A null query leaves the current adapter in place, while an empty string rebuilds the full
	 * unfiltered list.
	 */
	void updateSearchResults(String query) {
		if (query == null) {
			return;
		}
		ListAdapter adapter = createAdapter(query);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds a fresh adapter on each call and closes its cursors before returning. Each distinct
	 * contact costs one extra provider query for its numbers, so a result of 50 contacts makes 51
	 * queries.
	 */
	public ListAdapter createAdapter(String query) {
		// Run query
		queryCursor = null;
		// A null or empty query reads all phone rows, with no name filter and the provider's
		// default order. Otherwise the name must contain the query anywhere and rows are sorted by
		// display name. For example, "an" becomes the LIKE pattern %an%, which matches Joan and
		// Dana.
		if (query == null || query.equals("") || query.length() == 0) {
			queryCursor = this.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] {
							Phone.CONTACT_ID, Phone.DISPLAY_NAME }, null, null,
					null, null);
		} else {
			queryCursor = this.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] {
							Phone.CONTACT_ID, Phone.DISPLAY_NAME },
					Phone.DISPLAY_NAME + " LIKE ? and " + Phone.HAS_PHONE_NUMBER
							+ " = 1",
					new String[] { ("%" + query + "%") },
					Phone.DISPLAY_NAME, null);
		}

		// Phone.CONTENT_URI yields one row per number; a contact with several numbers is listed
		// once, holding all of them.
		contacts = new ArrayList();
		// Holds the contact ids already emitted; add returns false for a repeat id, so later rows
		// of the same contact are skipped.
		HashSet listedIds = new HashSet();
		if (queryCursor != null) {
			while (queryCursor.moveToNext()) {
				currentContact = new Contact();

				String displayName = queryCursor.getString(queryCursor
						.getColumnIndex(Phone.DISPLAY_NAME));

				currentContact.setName(displayName);

				long contactId = queryCursor.getLong(queryCursor
						.getColumnIndex(Phone.CONTACT_ID));
				if (!listedIds.add(contactId)) {
					continue;
				}

				// Fetches every phone row of this contact, not just the matched one, so the
				// Contact carries all of its numbers.
				Cursor phoneCursor = this.getContentResolver().query(
						Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + "=" + contactId, null, null);

				currentPhones = new ArrayList();

				while (phoneCursor.moveToNext()) {
					StringPair stringPair = new StringPair();
					String number = phoneCursor.getString(phoneCursor
							.getColumnIndex(Phone.NUMBER));
					int type = phoneCursor.getInt(phoneCursor
							.getColumnIndex(Phone.TYPE));
					// The pair holds the number first and the localized type label second;
					// onContactSelected returns the first part.
					stringPair.setFirst(number);
					String shortName = getPhoneTypeLabel(type);
					stringPair.setSecond(shortName);
					currentPhones.add(stringPair);
				}
				phoneCursor.close();
				currentContact.setPhones(currentPhones);
				contacts.add(currentContact);
			}
		}
		if (queryCursor != null) {
			queryCursor.close();
		}

		ListAdapter adapter = new ContactListAdapter(ContactActivity.this, R.layout.contacts_list_row, contacts);
		
		return adapter;
	}

	/**
	 * Maps a Phone.TYPE_* code to a localized short label; for example, Phone.TYPE_MOBILE gives
	 * the text of R.string.type_mobile. TYPE_OTHER and any code not listed, custom types included,
	 * fall to R.string.type_other, so every code gets a label.
	 */
	public String getPhoneTypeLabel(int type) {
		String shortName = null;
		switch (type) {
		case Phone.TYPE_ASSISTANT:
			shortName = this.getResources().getString(R.string.type_assistant);
			break;

		case Phone.TYPE_CALLBACK:
			shortName = this.getResources().getString(R.string.type_callback);
			break;

		case Phone.TYPE_CAR:
			shortName = this.getResources().getString(R.string.type_car);
			break;

		case Phone.TYPE_COMPANY_MAIN:
			shortName = this.getResources().getString(
					R.string.type_company_main);
			break;

		case Phone.TYPE_FAX_HOME:
			shortName = this.getResources().getString(R.string.type_home);
			break;

		case Phone.TYPE_FAX_WORK:
			shortName = this.getResources().getString(R.string.type_fax_work);
			break;

		case Phone.TYPE_HOME:
			shortName = this.getResources().getString(R.string.type_home);
			break;

		case Phone.TYPE_ISDN:
			shortName = this.getResources().getString(R.string.type_isdn);
			break;

		case Phone.TYPE_MAIN:
			shortName = this.getResources().getString(R.string.type_main);
			break;

		case Phone.TYPE_MMS:
			shortName = this.getResources().getString(R.string.type_mms);
			break;

		case Phone.TYPE_MOBILE:
			shortName = this.getResources().getString(R.string.type_mobile);
			break;

		case Phone.TYPE_OTHER_FAX:
			shortName = this.getResources().getString(R.string.type_other_fax);
			break;

		case Phone.TYPE_PAGER:
			shortName = this.getResources().getString(R.string.type_pager);
			break;

		case Phone.TYPE_RADIO:
			shortName = this.getResources().getString(R.string.type_radio);
			break;

		case Phone.TYPE_TELEX:
			shortName = this.getResources().getString(R.string.type_telex);
			break;

		case Phone.TYPE_TTY_TDD:
			shortName = this.getResources().getString(R.string.type_tty_tdd);
			break;

		case Phone.TYPE_WORK_MOBILE:
			shortName = this.getResources().getString(
					R.string.type_work_mobile);
			break;

		case Phone.TYPE_WORK_PAGER:
			shortName = this.getResources().getString(R.string.type_work_pager);
			break;

		case Phone.TYPE_WORK:
			shortName = this.getResources().getString(R.string.type_work);
			break;

		case Phone.TYPE_OTHER:
		default:
			shortName = this.getResources().getString(R.string.type_other);
			break;
		}
		return shortName;
	}

	/**
	 * Expects the contact's phones list to hold at least one number. With several numbers it opens
	 * the chooser dialog, with exactly one it returns that number and finishes, and with none
	 * get(0) throws.
	 */
	public void onContactSelected(List phones, int position) {
		if (phones.size() > 1) {
			showPhoneDialog(position);
		} else {
			StringPair pair = (StringPair) phones.get(0);
			String result = pair.getFirst();
			Intent intent = new Intent();
			intent.putExtra("CONTACT_RESULT_NUMBER", result);
			ContactActivity.this.setResult(defaultResult, intent);
			ContactActivity.this.finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back finishes with the same result code as a selection but with no data intent, so the
		// caller receives no number.
		setResult(defaultResult, null);
		finish();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.contacts_list);
		listView = getListView();

		listView.setOnItemClickListener(new ContactItemClickListener(this));
		searchEditText = (EditText) findViewById(R.id.SearchEdit);
		searchEditText.setText("");
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activeCursor != null) {
			synchronized (activeCursor) {
				if (!activeCursor.isClosed()) {
					activeCursor.close();
				}
			}
		}
		activeCursor = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StringUtils.isBlank treats whitespace-only text as blank, so a search field holding only
		// spaces shows the full list. Otherwise the typed text is run again, which refreshes the
		// results from the provider on every return to the activity.
		boolean isSearchResultEmpty = (org.apache.commons.lang3.StringUtils.isBlank(searchEditText.getText()
				.toString()));
		if (isSearchResultEmpty) {
			ListAdapter adapter = createAdapter(null);
			listView.setAdapter(adapter);
		} else {
			updateSearchResults(searchEditText.getText().toString());
		}
	}
	
}
