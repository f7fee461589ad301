package com.obmemex.bizproductivitytool.pdf;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the go-to-page field and goes to the typed page once the text is a page number.
 */
class GotoPageWatcher implements TextWatcher {
	final PDFEditingActivity activity;

	GotoPageWatcher(PDFEditingActivity editActivity) {
		activity = editActivity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String page = s.toString().trim();
		if (page.matches("\\d{1,9}"))
			activity.gotoPage(page);
	}
}
