/*
 * Hosts one settings detail screen. The caller passes a layout resource id as "item_id", and the
 * matching fragment is added to the detail container. The account manager, directory browser and
 * web view screens are handled. The directory screen needs a current cloud account, and the web
 * view gets the caller's "link_uri".
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.R;

/**
 * An activity representing a single settings item detail screen.
 */
public class SettingListDetailActivity extends SherlockFragmentActivity {

	private boolean newSim = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show the Up button in the action bar.
		setContentView(R.layout.activity_setting_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	

		newSim = getIntent().getBooleanExtra("isNewSIM", false);

		// Only on a fresh start; after recreation the fragment manager restores the earlier
		// fragment, and adding again would stack a second one.
		if (savedInstanceState == null) {
			switch (getIntent().getIntExtra("item_id", 0)) {
			case (R.layout.fragment_setting_account_manage):
				AccountManagerFragment accFragment = new AccountManagerFragment();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.item_detail_container, accFragment).commit();
				break;
			case (R.layout.fragment_browse_directory):
				// New Settings directory fragment
				SharedPreferences settings = getSharedPreferences(
						"CLOUDACCOUNT", MODE_PRIVATE);
				// An id of 0 means no current account, so a toast is shown and the container stays
				// empty.
				if (settings.getLong("currentAccID", 0) == 0) {
					Toast.makeText(
							this,
							getResources()
									.getString(R.string.add_account_msg),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					CopyDirectoryFragment fragment = new CopyDirectoryFragment();
					getSupportFragmentManager().beginTransaction()
							.add(R.id.item_detail_container, fragment).commit();
				}
				break;
			case(R.layout.fragment_settings_webview):
				String linkUri = getIntent().getStringExtra("link_uri");
				Bundle args = new Bundle();
				args.putString("link_uri", linkUri);
				SettingsWebViewFragment webViewFragment 
					= new SettingsWebViewFragment();
				webViewFragment.setArguments(args);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.item_detail_container, webViewFragment).commit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Home closes this screen and returns to the list; true is returned for every item, including
	 * unknown ones.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}
}
