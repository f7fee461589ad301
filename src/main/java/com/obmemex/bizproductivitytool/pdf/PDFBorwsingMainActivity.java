/*
 * Shows the starting screen for choosing where to browse PDFs: a fixed local entry followed by
 * saved cloud accounts, all handled by AccountItemClickListener. On the first onResume it
 * registers LoginResultReceiver for login-status broadcasts and tries to log in the default
 * account. The flags, defaultAccountName and showRoamingDialog are package-visible and shared with
 * helper classes that receive this activity. Because of receiverRegistered, the receiver stays
 * registered across pauses until onDestroy.
 */
package com.obmemex.bizproductivitytool.pdf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.obmemex.bizproductivitytool.cloudlogin.CloudLoginTask;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class PDFBorwsingMainActivity extends SherlockListActivity {

    /**
     * Set to true on the first onResume; nothing in this class sets it back to false.
     */
    boolean       receiverRegistered = false;
    boolean       loginAttempted     = false;
    boolean       exitRequested      = false;
    String        defaultAccountName = null;
    /**
     * Created once per activity instance; onDestroy sets it to null after unregistering it.
     */
    private BroadcastReceiver accountReceiver=new LoginResultReceiver(this);

 
    /**
     * The LOCAL item is always first. An account is listed only when its subtitle is non-empty and
     * its cloud type is in SUPPORTED_CLOUD_TYPES. Even then, only the Dropbox and BBI types produce
     * an entry. Only item_icon, txt_null and txt_content are bound to views, while txt_type and
     * account_item ride along in the map for the click listener.
     */
    private ArrayList buildBrowseItems() {
        // Each entry is a HashMap keyed by the adapter's column names, and the list is handed
        // straight to SimpleAdapter.
        ArrayList accounts = new ArrayList();
        HashMap map;
        Resources r = this.getResources();
        
         // Add local browse option
         map = new HashMap();
         map.put("item_icon", R.drawable.ic_browse_local);
         map.put("txt_null", "meta");
         map.put("txt_content", r.getString(R.string.Browse_local));
         map.put("txt_type", "LOCAL");
         accounts.add(map);
         
         // get account
         AccountListService service = new AccountListService( this);
         ArrayList<AccountItem> items = service.listAccounts();
         // listAccounts must return a list, not null, for this size check to work.
         if (items.size() > 0) { // with accounts

             AccountItem item;

             // Add saved accounts 
             for (int ii = 0; ii < items.size(); ii++) {
                 item = (AccountItem) items.get(ii);

                 if (item!=null && item.getSubtitle() != null && !item.getSubtitle().equals("") ){
                	   String cloudType=item.getCloudType();
                       // A labeled loop, so that the break below leaves the type search for this
                       // account.
                       loop:for (String t: AppConstants.SUPPORTED_CLOUD_TYPES) {
                           if (cloudType.equals(t)) { 
                        	   
                        	   if (AppConstants.CLOUD_TYPE_DROPBOX.equals(cloudType)) {
		                           	 map = new HashMap();
		                             map.put("item_icon", R.drawable.ic_dropbox);
		                             map.put("txt_null", "meta");
		                             map.put("txt_content", item.getAccount());
		                             map.put("txt_type", AppConstants.CLOUD_TYPE_DROPBOX);
		                             map.put("account_item",item);
		                             accounts.add(map);
                               } else if (AppConstants.CLOUD_TYPE_BBI.equals(cloudType)) {
		                            	 map = new HashMap();
		                                 map.put("item_icon", R.drawable.logo_hkt);
		                                 map.put("txt_null", "meta");
		                                 map.put("txt_content", item.getAccount());
		                                 map.put("txt_type", AppConstants.CLOUD_TYPE_BBI);
		                                 map.put("account_item",item);
		                                 accounts.add(map);
		                           }
	                               // Stops at the first matching type, so repeated values in
	                               // SUPPORTED_CLOUD_TYPES never add the same account twice.
	                               break loop;
                           }
                       }
                 }
             }
      }
        return accounts;
    }

    final void showRoamingDialog (HashMap curItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.roaming_dialog_title));
        builder.setMessage(this.getResources().getString(R.string.alert_roam));
        builder.setCancelable(true);
        // OK passes the clicked item's map to AccountConfirmListener; Cancel uses
        // DismissClickListener. The builder is cancelable, so Back also closes the dialog.
        builder.setPositiveButton(this.getResources().getString(R.string.dialog_note_OK), new AccountConfirmListener(this, curItem));
        builder.setNegativeButton(this.getResources().getString(R.string.dialog_note_Cancel), new DismissClickListener(this));
        builder.show();
    }

    private void loginDefaultAccount () {
           // default account's credential
           
      	 AccountListService service = new AccountListService( this);
      	 AccountInfo defaultAccoutInfo=service.getDefaultAccount();
      	 
           SharedPreferences prefs    = getSharedPreferences ("CLOUDACCOUNT", Context.MODE_PRIVATE);
           // A default of 0 means no saved current account, and the login is skipped.
           long              accountId = prefs.getLong ("currentAccID", 0); 

           // Login needs both a default account row and a positive saved id in the CLOUDACCOUNT
           // preferences.
           if (defaultAccoutInfo!=null && accountId > 0) {
               Logger.logDebugWithTag("BizProductivityTools", "loginDefaultAccount ** login default account");
               // The name is stored before setup starts, so it is already set when a login
               // broadcast arrives.
               defaultAccountName = defaultAccoutInfo.getUsername();
               CloudUtil.setupDefaultAccount(this, defaultAccoutInfo.getAccountId(), defaultAccoutInfo.getUsername(), defaultAccoutInfo.getUserId(),
            		   defaultAccoutInfo.getPassword(), defaultAccoutInfo.getCloudType());
           } else {
               Logger.logDebugWithTag("BizProductivityTools", "loginDefaultAccount ** not login default account, default account is null");
           }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super.onBackPressed, so it is already true while the activity
        // finishes.
        exitRequested = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
       
        setContentView(R.layout.activity_pdf_browsing_main);

        ListView lv = (ListView) findViewById(R.id.choose_sdcard_or_devStorage_listview);

        ArrayList accounts = buildBrowseItems();
        SimpleAdapter adapter;
        // buildBrowseItems always adds the LOCAL entry, so this test always passes.
        if (accounts.size() > 0) {
            adapter = new SimpleAdapter(this, accounts, R.layout.browse_sdcard_or_devstorage_item,
                    new String[]{ "item_icon", "txt_null", "txt_content" },
                    new int[]{ R.id.item_icon, R.id.txt_null, R.id.txt_content });

            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AccountItemClickListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_pdf_browse, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here covers the receiver that onPause leaves registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accountReceiver);
        accountReceiver=null;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_cancel:
            exitRequested = true;
            // onBackPressed sets exitRequested again and closes the screen.
            this.onBackPressed();
            break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // After onResume has run, receiverRegistered is true, so this branch is skipped and the
        // receiver keeps listening while paused.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(accountReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registration and the default-account login happen only on the first resume of each
        // instance.
        if (!receiverRegistered) {
            receiverRegistered = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction(CloudLoginTask.ACTION_ACCOUNT_LOGIN_STATUS_UPDATED);
            LocalBroadcastManager.getInstance(this).registerReceiver(accountReceiver, filter);

            // Login default account if any
            loginDefaultAccount ();
        }
        super.onResume();
    }

}
