/*
 * Shows the places a scan can be browsed from: one local-device row, then one row per stored cloud
 * account of a listed type. onCreate keeps the scan state from the intent in fields and builds the
 * list with a SimpleAdapter. BrowseItemClickListener handles taps on the list. On the first
 * onResume a local broadcast receiver for login status is registered and the default account is
 * set up through CloudUtil. showRoamingAlert asks for confirmation before AccountSaveClickListener
 * acts on the chosen row.
 */
package com.obmemex.bizproductivitytool.scanner;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanBorwsingMainActivity extends SherlockListActivity {

    /**
     * Read from the intent under KEY_GROUP_NAME.
     */
    String scanPath;
    /**
     * Read from the intent under KEY_UPLOAD_RESULT, defaulting to 0.
     */
    long groupId;
    ArrayList<PhotoRowItem> photoRowItems;
    int editScan = 0;
    int defaultPathFlag = 0;
    boolean isSave;
    boolean isEditPageChange;
    boolean havedCopy;

    /**
     * Set true on the first onResume and not reset in this class, so registration and
     * loginDefaultAccount run once per instance.
     */
    boolean isRegistered = false;

    boolean pendingLogin = false;
    
    boolean isBackPressed = false;

    /**
     * Username of the default account, or null when none is stored.
     */
    String defaultAccountName = null;

    /**
     * Each row map keeps the adapter keys (item_icon, txt_null, txt_content) plus txt_type and,
     * for account rows, the AccountItem itself. Example: a Dropbox account with a subtitle and a
     * BBI account with an empty subtitle give two rows, LOCAL and Dropbox.
     */
    private ArrayList<HashMap> buildBrowseItems() {

        ArrayList<HashMap> list = new ArrayList<HashMap>();
        HashMap device = new HashMap();
        device.put("item_icon", R.drawable.ic_browse_local);
        device.put("txt_null", "meta");
        device.put("txt_content", getResources().getString(R.string.Browse_local));
        device.put("txt_type", "LOCAL");

        list.add(device);

        AccountListService accountService = new AccountListService(ScanBorwsingMainActivity.this);
        ArrayList<AccountItem> accountList = (ArrayList<AccountItem>) accountService.listAccounts();

        // Both branches return the same list, so with no accounts it holds only the LOCAL row.
        if (accountList.size() > 0) {

            for (int i = 0; i < accountList.size(); i++) {
                AccountItem item = accountList.get(i);
                // Accounts that are null or have a null or empty subtitle get no row.
                if (item != null && item.getSubtitle() != null && !item.getSubtitle().equals("")) {
                    String cloudType = accountList.get(i).getCloudType();
                    String[] typeArray = AppConstants.SUPPORTED_CLOUD_TYPES;
                    // Stops at the first supported type equal to cloudType. Only Dropbox and BBI
                    // add a row, so other supported types get none.
                    for (String type : typeArray) {
                        boolean typeFound = false;
                        if (cloudType.equals(type)) {
                            typeFound = true;
                        } else {
                            continue;
                        }
                        if (typeFound) {
                            if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
                                HashMap temp = new HashMap();
                                temp.put("item_icon", R.drawable.ic_dropbox);
                                temp.put("txt_null", "meta");
                                temp.put("txt_content", accountList.get(i).getAccount());
                                temp.put("txt_type", AppConstants.CLOUD_TYPE_DROPBOX);
                                temp.put("account_item", item);
                                list.add(temp);
                                break;
                            } else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)) {
                                HashMap temp = new HashMap();
                                temp.put("item_icon", R.drawable.logo_hkt);
                                temp.put("txt_null", "meta");
                                temp.put("txt_content", accountList.get(i).getAccount());
                                temp.put("txt_type", AppConstants.CLOUD_TYPE_BBI);
                                temp.put("account_item", item);
                                list.add(temp);
                            }
                            break;
                        }
                    }
                }
            }

            return list;

        } else {
            return list;
        }
    }

    /**
     * OK hands mapItem to AccountSaveClickListener; Cancel goes to CancelDialogListener.
     */
    final void showRoamingAlert(HashMap mapItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScanBorwsingMainActivity.this);
        builder.setTitle(getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        // set positive button: continue
        builder.setPositiveButton(getResources().getString(R.string.dialog_note_OK), new AccountSaveClickListener(this, mapItem));
        // set negative button: cancel
        builder.setNegativeButton(getResources().getString(R.string.dialog_note_Cancel), new CancelDialogListener(this));
        builder.show();
    }

    /**
     * Registered in onResume for CloudLoginTask.ACTION_ACCOUNT_LOGIN_STATUS_UPDATED.
     */
    private BroadcastReceiver browseReceiver = new LoginResultReceiver(this);

    @Override
    public void onBackPressed() {

        // Set before super.onBackPressed, which finishes the activity.
        isBackPressed = true;
        
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_browsing_main);

        scanPath = getIntent().getStringExtra(AppConstants.KEY_GROUP_NAME);

        groupId = getIntent().getLongExtra(AppConstants.KEY_UPLOAD_RESULT, 0);

        editScan = getIntent().getIntExtra("edit_scan", 0);
        defaultPathFlag = getIntent().getIntExtra("IS_DEFAULT_APTH", 0);
        photoRowItems = getIntent().getParcelableArrayListExtra("photoRowItems");

        isSave = getIntent().getBooleanExtra("isSave", false);

        isEditPageChange = getIntent().getBooleanExtra("isEditPageChange", false);

        havedCopy = getIntent().getBooleanExtra("havedCopy", false);

        ListView listView = (ListView) findViewById(R.id.choose_sdcard_or_devStorage_listview);

        ArrayList listArray = buildBrowseItems();

        // buildBrowseItems always adds the local row first, so this branch is always taken.
        if (listArray.size() > 0) {

            // Only the first three keys are bound to views; txt_type and account_item stay in each
            // row map for the click listener.
            SimpleAdapter adapter = new SimpleAdapter(ScanBorwsingMainActivity.this, listArray, R.layout.browse_sdcard_or_devstorage_item,
                    new String[] { "item_icon", "txt_null", "txt_content" },
                    new int[] { R.id.item_icon, R.id.txt_null, R.id.txt_content });
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new BrowseItemClickListener(this));

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_pdf_browse, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            // Cancel sets isBackPressed and then takes the same back path.
            case R.id.action_cancel:
                isBackPressed = true;
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Once onResume has set isRegistered, pausing keeps the receiver registered, and onDestroy
        // removes it.
        if (!isRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(browseReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(browseReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // register the login status receiver once
        if (!isRegistered) {
            isRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CloudLoginTask.ACTION_ACCOUNT_LOGIN_STATUS_UPDATED);
            LocalBroadcastManager.getInstance(this).registerReceiver(browseReceiver, intentFilter);
            // The receiver is registered before the default account is set up, so a status
            // broadcast sent during that setup already has a receiver.
            loginDefaultAccount();
        }

        super.onResume();
    }

    /**
     * Looks up the stored default account and, if one exists, passes its id, username, user id,
     * password and cloud type to CloudUtil.setupDefaultAccount.
     */
    private void loginDefaultAccount() {
        // check default account
        AccountListService service = new AccountListService(ScanBorwsingMainActivity.this);

        AccountInfo accountInfo = service.getDefaultAccount();
        long preAccountId = getSharedPreferences("CLOUDACCOUNT", Context.MODE_PRIVATE).getLong("currentAccID", 0);
        if (accountInfo != null) {
            Logger.logDebugWithTag("BizProductivityTools", "loginDefaultAccount ** login default account");
            defaultAccountName = accountInfo.getUsername();
            CloudUtil.setupDefaultAccount(this, accountInfo.getAccountId(), accountInfo.getUsername(), accountInfo.getUserId(),
                    accountInfo.getPassword(), accountInfo.getCloudType());
        } else {
            Logger.logDebugWithTag("BizProductivityTools", "loginDefaultAccount ** not login default account, default account is null");
        }
    }

}
