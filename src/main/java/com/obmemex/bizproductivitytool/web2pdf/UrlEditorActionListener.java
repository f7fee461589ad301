/*
 * Loads the typed address when the keyboard's Go action fires in the URL field of
 * Web2PdfMainActivity, which attaches this listener in onCreate.
 */
package com.obmemex.bizproductivitytool.web2pdf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class UrlEditorActionListener implements TextView.OnEditorActionListener {
	final Web2PdfMainActivity activity;

	UrlEditorActionListener(Web2PdfMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		boolean isHandled = false;
		if (actionId == EditorInfo.IME_ACTION_GO) {
			activity.loadUrlFromInput();
			isHandled = true;
		}
		// Any other action returns false, so the platform handles it.
		return isHandled;
	}

}
