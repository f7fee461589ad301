/*
 * Settings list screen that maps a list position to a detail screen id and then shows that screen.
 * Positions 3 to 5 need a network and open a web view with a link from resources, 0 and 7 pick the
 * account and directory screens, 2 shows a dialog to initialise the default account, and 6 shows
 * the about dialog. Otherwise SettingListDetailActivity is started with the id as "item_id". Back
 * and Home both go to TopActivity. When started for the account screen, onCreate selects it and
 * onResume then closes this activity.
 */
package com.obmemex.bizproductivitytool.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.TopActivity;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.NetworkUtils;

/**
 * Settings list activity. In two-pane mode the selected item is shown in the
 * detail container; otherwise the detail activity is started.
 */

public class SettingsFragmentActivity extends SherlockFragmentActivity implements
        SelectionListener {

    private boolean twoPane;
    private ActionBar actionBar;
    ProgressDialog progressDialog;
    /**
     * Set when the about dialog opens, so further taps on that item do nothing while it is up.
     */
    public boolean aboutShown = false;
    /**
     * When true, the next onResume closes this activity; onCreate sets it after selecting the
     * account screen, and the navigation paths in onSelect clear it first.
     */
    boolean finishOnResume = false;

    /**
     * Retrieve version name from package and display as about dialog content
     * 
     * @return the version name, or "Unknown"
     */
    private static String getAppVersion(Context context) {

        // A null context or a package name that cannot be found both leave "Unknown".
        String version = "Unknown";

        try {
            version = (context == null) ? "Unknown" : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    final void showProgressDialog() {
        // Not cancelable, so it stays up until code dismisses progressDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.init_default_account_process));
        progressDialog.show();
    }

    @Override
    public void onSelect(int position) {

        // Store the fragment/activity to be shown
        int activityId = 0;
        // Stays empty unless a web view item is chosen.
        String linkUri = "";

        // activityId doubles as a screen id: layout ids name screens, 2 marks the default-account
        // dialog, and 0 means there is nothing to open (items 1 and 6, unknown positions or no
        // network).
        switch (position) {

            case 0:
                // Setting for account management
                activityId = R.layout.fragment_setting_account_manage;

                break;
            case 1:
                break;
            case 2:
                // Setting for init default acc
                activityId = 2;

                break;
            case 3:
                // User guide page
                if (NetworkUtils.isNetworkAvailable(this)) {
                    activityId = R.layout.fragment_settings_webview;
                    linkUri = getResources().getString(R.string.userguide_link);
                } else {
                    // With no network activityId stays 0, so the method returns after this dialog
                    // without opening anything.
                    NetworkUtils.showNoConnectionDialog(this, null);
                }
                break;
            case 4:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    activityId = R.layout.fragment_settings_webview;
                    linkUri = getResources().getString(R.string.faq_link);
                } else {
                    NetworkUtils.showNoConnectionDialog(this, null);
                }
                break;
            case 5:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    activityId = R.layout.fragment_settings_webview;
                    linkUri = getResources().getString(R.string.tnc_link);
                } else {
                    NetworkUtils.showNoConnectionDialog(this, null);
                }
                break;
            case 6:
                break;
            case 7:
                // Directory setting
                activityId = R.layout.fragment_browse_directory;
                break;
            default:
                break;
        }

        if (activityId == 2) {// default acc dialog
            if (NetworkUtils.isNetworkAvailable(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.init_default_account_title));
                builder.setIcon(R.drawable.ic_launcher_small);
                AccountListService accountHelper = new AccountListService(
                        getApplicationContext());
                AccountInfo defaultAcc = accountHelper.getDefaultAccount();
                String userId = CloudUtil.getCurrentUserId(getApplicationContext());
                // Offer initialisation only when a user is logged in and the
                // default account with a password belongs to that user
                SharedPreferences pref = getSharedPreferences("com.alrarex.cloudstorage",
                        Context.MODE_PRIVATE);
                // If CloudUtil returns a null user id, equals gives false and the no-account
                // message is shown instead.
                if (pref.getString("account", null) != null
                        && defaultAcc != null
                        && !defaultAcc.getUserId().equals("0")
                        && defaultAcc.getPassword() != null
                        && !defaultAcc.getPassword().equals("")
                        && defaultAcc.getUserId().equals(userId)) {
                    builder.setMessage(getResources().getString(R.string.init_default_account_msg));

                    // OK passes both this activity and the default account to
                    // ConfirmClickListener.
                    builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK),
                            new ConfirmClickListener(this, defaultAcc));

                    builder.setNeutralButton(getResources().getString(R.string.dialog_note_Cancel),
                            new DismissClickListener(this));
                } else {
                    // No usable default account
                    builder.setMessage(getResources().getString(R.string.no_account_login_msg));
                    builder.setNeutralButton(getResources().getString(R.string.dialog_note_OK),
                            new CancelClickListener(this));
                }

                builder.show();

            } else {
                NetworkUtils.showNoConnectionDialog(this, null);
            }

            // The dialog handles the rest, so no detail screen is opened here.
            return;
        } else if (activityId == 0) {
            // no actual uri to go to
            if (position != 6) {

            } else {

                // Repeated taps while the dialog is open stop here, so only one about dialog is
                // shown.
                if (aboutShown)
                    return;
                else
                    aboutShown = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setIcon(R.drawable.ic_launcher_small);
                // ${VERSION} is replaced with the version name from getAppVersion, or "Unknown"
                // when that lookup fails.
                builder.setMessage("\n"
                        + getResources().getString(R.string.setting_about_content).replace(
                                "${VERSION}", getAppVersion(this)) + "\n");
                builder.setNeutralButton(getResources()
                        .getString(R.string.setting_about_close),
                        new ClearFlagClickListener(this));
                // Only Close resets aboutShown, so Back or an outside tap must not close it.
                builder.setCancelable(false);
                builder.show();
            }

            // Positions with no target also end here, so nothing is started for them.
            return;
        }

        if (twoPane) {
            switch (activityId) {
                case (R.layout.fragment_setting_account_manage):

                    AccountManagerFragment accFragment = new AccountManagerFragment();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.item_detail_container, accFragment).commit();
                    break;

                case (R.layout.fragment_browse_directory):
                    finishOnResume = false;
                    SharedPreferences settings = getSharedPreferences(
                            "CLOUDACCOUNT", MODE_PRIVATE);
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
                    finishOnResume = false;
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

        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.

            finishOnResume = false;
            // SettingListDetailActivity switches on "item_id". This path runs for the directory
            // screen even without a current account; the detail activity then shows the toast
            // itself.
            Intent detailIntent = new Intent(this,
                    SettingListDetailActivity.class);
            detailIntent.putExtra("item_id", activityId);
            if (activityId == R.layout.fragment_settings_webview) {
                // Only the web view reads a link, so it is the only screen given one.
                detailIntent.putExtra("link_uri", linkUri);
            }
            startActivity(detailIntent);
        }

    }

    @Override
    public void onBackPressed() {

        // Back opens TopActivity with a "result" bundle holding start = 1 and closes settings,
        // instead of running the default Back handling.
        Intent i = new Intent(getApplicationContext(), TopActivity.class);
        Bundle b = new Bundle();
        b.putInt("start", 1);
        i.putExtra("result", b);
        startActivity(i);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_settings_list);

        // If start with specific fragment set in intent
        int fragmentId = getIntent().getIntExtra("fragment_id", 0);
        Logger.logDebugWithTag("BizProductivityTools", "page: " + fragmentId);
        // Opened for the account screen: onSelect(0) starts it, and the flag set next makes
        // onResume close this list so that going back skips it.
        if (fragmentId == R.layout.fragment_setting_account_manage) {
            // New Settings account fragment
            onSelect(0);
            finishOnResume = true;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Home does the same as onBackPressed.
                Intent i = new Intent(getApplicationContext(), TopActivity.class);
                Bundle b = new Bundle();
                b.putInt("start", 1);
                i.putExtra("result", b);
                startActivity(i);

                finish();
                break;
        }
        // true marks every menu item as handled, including unknown ones.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so with the flag set this activity closes as
        // soon as it has started the detail screen.
        if (finishOnResume)
            finish();
    }
}
