package com.obmemex.bizproductivitytool.efax;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact list by the search box's text after every change.
 */
class SearchTextWatcher implements TextWatcher {
	final ContactActivity activity;

	SearchTextWatcher(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable text) {
		activity.updateSearchResults(text.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
