/*
 * A web client for the settings pages. It cancels the page load whenever a certificate error is
 * reported, so such a page is not shown.
 */
package com.obmemex.bizproductivitytool.settings;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SslWebViewClient extends WebViewClient {
	final SettingsWebViewFragment _fragment;

	SslWebViewClient(SettingsWebViewFragment fragment) {
		_fragment = fragment;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}
}
