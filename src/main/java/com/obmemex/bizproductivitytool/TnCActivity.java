/*
 * Shows the terms-and-conditions page in a full-screen WebView loaded from a string resource. The
 * accept and decline buttons hand the activity to separate click listeners, which act on the
 * user's choice.
 */
package com.obmemex.bizproductivitytool;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class TnCActivity extends Activity {
	WebView webView;
	SharedPreferences prefs = null;
	boolean tncAccepted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Full Screen View
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_tnc);
		setTitle(getResources().getString(R.string.app_name));
	
		webView = (WebView)findViewById(R.id.tnc_webview);
		// Caching is disabled so the current terms are fetched on every visit.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(getResources().getString(R.string.tnc_link));
		// The custom client handles page events and is given this activity.
		webView.setWebViewClient(new TnCWebViewClient(TnCActivity.this));
		
		Button acceptButton = (Button)findViewById(R.id.accept_button);
		acceptButton.setOnClickListener(new TnCGuideClickListener(TnCActivity.this));
		
		Button declineButton = (Button)findViewById(R.id.decline_button);
		declineButton.setOnClickListener(new TnCCancelClickListener(TnCActivity.this));
	}
	
}
