/*
 * Shows a settings web page. onCreate reads the "link_uri" argument and chooses the page title by
 * which of the user guide, FAQ or terms links that URI contains. onCreateView sets up the WebView
 * with UTF-8 text and no cache. onActivityCreated runs after onCreateView; it loads the URI,
 * attaches SslWebViewClient and sets the activity title.
 */
package com.obmemex.bizproductivitytool.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.obmemex.bizproductivitytool.R;

public class SettingsWebViewFragment extends SherlockFragment {
	private WebView webView = null;
	private String pageTitle = "";
	private String linkUri = "";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// webView stays null when onCreateView got no container, so nothing loads.
		if (webView != null && linkUri != "") {
			webView.loadUrl(linkUri);
			webView.setWebViewClient(new SslWebViewClient(this));
			getActivity().setTitle(pageTitle);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey("link_uri")) {
			linkUri = getArguments().getString("link_uri");

			// A URI that matches none of the three links leaves the title empty.
			if (linkUri.contains(getResources().getString(R.string.userguide_link))) {
				pageTitle = getResources().getString(R.string.settings_userguide);
			} else if (linkUri.contains(getResources().getString(R.string.faq_link))) {
				pageTitle = getResources().getString(R.string.settings_faq);
			} else if (linkUri.contains(getResources().getString(R.string.tnc_link))) {
				pageTitle = getResources().getString(R.string.settings_tnc);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_settings_webview, container, false);

		webView = (WebView) view.findViewById(R.id.webview);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		return view;
	}
}
