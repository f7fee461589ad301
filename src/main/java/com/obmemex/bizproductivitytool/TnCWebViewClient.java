/*
 * WebView client for the TnCActivity that cancels any page load hitting an SSL certificate error
 * instead of proceeding; all other events keep the default WebViewClient handling.
 */
package com.obmemex.bizproductivitytool;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TnCWebViewClient extends WebViewClient
{

	TnCWebViewClient(TnCActivity tnCActivity)
	{
		super();
		this.tnCActivity = tnCActivity;
	}

	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslerror)
	{
		handler.cancel();
	}

	final TnCActivity tnCActivity;
}
