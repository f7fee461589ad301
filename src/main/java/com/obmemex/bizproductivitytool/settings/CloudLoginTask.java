/*
 * Completes a Dropbox sign-in: performLogin runs on AsyncTask's worker thread, and onLoginFinished
 * runs on the UI thread after it. performLogin reads the signed-in account and its access keys
 * from the fragment's Dropbox service, then checks the user id against the destPath of each stored
 * TransferDatabase token. For a new token it saves the account and token, calls fetchAccountInfo
 * and CloudUtil.syncCloudScanForUser, and, for a default account, looks under /MobileOffice for a
 * folder named after this device; for a known token it only sets the fragment's loginInProgress
 * flag. onLoginFinished resolves the existing record when that flag is set, reloads the list,
 * shows a toast and posts the folder result to the fragment's handler.
 */
package com.obmemex.bizproductivitytool.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.cloud.storage.model.CloudEntry;
import com.cloud.storage.util.CloudEntryFilter;
import com.alrarex.dropbox.database.TransferDatabase;
import com.alrarex.dropbox.model.PathInfo;
import com.alrarex.dropbox.service.DropboxService;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DeviceInfo;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

class CloudLoginTask extends AsyncTask<Void, Void, Void>
{
  final AccountManagerFragment fragment;
  private String accountId = null;
  private String userId = null;
  private String accountName = null;
  /**
   * Folders under /MobileOffice. This stays null unless a new token was saved with setAsDefault
   * set, but it is posted to the handler either way.
   */
  private ArrayList rootItems = null;
  private boolean rootFolderExisted = false;
  
  CloudLoginTask(AccountManagerFragment paramAccountManagerFragment)
  {
    fragment = paramAccountManagerFragment;
  }
  
  protected Void performLogin(Void... paramVarArgs)
  {
    // accountName is the e-mail from getUid and userId the numeric uid from getAccountId as text;
    // accountId is the same value as userId.
    accountName = fragment.dropboxService.getUid();
    userId = (fragment.dropboxService.getAccountId() + "");
    String[] arrayOfString = fragment.dropboxService.loadAccessKeys();
    accountId = userId;
    // destPath, set to the user id, is the field matched against stored tokens below, and srcPath
    // holds the account name.
    PathInfo localPathInfo = new PathInfo();
    // loadAccessKeys gives {key, secret}: the token pair stored by finishAuth.
    localPathInfo.fileName = arrayOfString[0];
    localPathInfo.remoteName = arrayOfString[1];
    localPathInfo.destPath = userId;
    localPathInfo.srcPath = accountName;
    // An empty token table leaves this list empty, so the token counts as new.
    ArrayList localArrayList1 = TransferDatabase.getInstance(fragment.getActivity()).getAllTokens();
    ArrayList localArrayList2 = new ArrayList();
    if (localArrayList1.size() > 0)
    {
      Iterator localIterator1 = localArrayList1.iterator();
      while (localIterator1.hasNext()) {
        localArrayList2.add(((PathInfo)localIterator1.next()).destPath);
      }
    }
    // A user id that is already stored means the account was linked before, and onLoginFinished
    // completes that case.
    if (!localArrayList2.contains(localPathInfo.destPath))
    {
      Logger.logDebugWithTag("BizProductivityTools", "insert database account is " + localPathInfo.srcPath);
      if ((accountName != null) && (userId.length() > 0))
      {
        long l = fragment.accountDatabase.saveAccount(accountName, userId, AppConstants.CLOUD_DROPBOX, accountId, fragment.setAsDefault);
        if (fragment.setAsDefault)
          fragment.updateAccountName(accountId, l);
        fragment.saveDefaultAccount(l, accountName, userId, AppConstants.CLOUD_DROPBOX);
      }
      TransferDatabase.getInstance(fragment.getActivity()).insertToken(localPathInfo);
      if (fragment.setAsDefault)
        fragment.getActivity().getSharedPreferences("com.alrarex.cloudstorage", 0).edit().putString("account", accountName).commit();
      DropboxService localDropboxService = DropboxService.getInstance();
      // bindQuota later reads account info from this same singleton.
      localDropboxService.fetchAccountInfo();
      CloudUtil.syncCloudScanForUser(AppConstants.CLOUD_DROPBOX, accountId, accountName, fragment.context);
      if (fragment.setAsDefault)
      {
        try
        {
          // Keeps only folders; a null or empty listing skips both the filter and the name match.
          rootItems = ((ArrayList)localDropboxService.listFiles("/MobileOffice"));
          if ((rootItems != null) && (rootItems.size() > 0)) {
            rootItems = ((ArrayList)CloudEntryFilter.filterFolders(rootItems));
          }
          String str = DeviceInfo.getDeviceIdentifier(fragment.context);
          rootFolderExisted = false;
          if ((rootItems != null) && (rootItems.size() > 0))
          {
            // the root folder exists when an entry is named after this device
            Iterator localIterator2 = rootItems.iterator();
            while (localIterator2.hasNext())
            {
              if (((CloudEntry)localIterator2.next()).name.equals(str))
              {
                rootFolderExisted = true;
                break;
              }
            }
          }
        }
        catch (Exception localException)
        {
          // A failed listing is only logged, and the login still completes with rootFolderExisted
          // false.
          Logger.logInfo("fecth dropbox root folder items exception: " + localException.getMessage());
        }
      }
    }
    else
    {
      fragment.loginInProgress = true;
    }
    // The "account" preference (the signed-in account) is written here in both branches, and again
    // in onPostExecute, only for an account made the default.
    if (fragment.setAsDefault)
      fragment.getActivity().getSharedPreferences("com.alrarex.cloudstorage", 0).edit().putString("account", accountName).commit();
    return null;
  }
  
  /**
   * AccountManagerFragment.progressDialog must be shown before the task runs, because it is
   * dismissed here without a null check.
   */
  protected void onLoginFinished(Void paramVoid)
  {
    fragment.reloadAccounts();
    AccountManagerFragment.progressDialog.dismiss();
    if (fragment.loginInProgress)
    {
      // A missing account id only shows the cloud_account_exists message.
      if ((accountId != null) && (!accountId.equals("")))
      {
        // A record with the same user id is reused and changeAccountPassword is called on it with
        // userId; with no record at all, a new one is saved.
        AccountInfo localAccountRecord = fragment.accountDatabase.getAccountByUserId(accountId);
        long l = 0L;
        if ((localAccountRecord != null) && (localAccountRecord.getUserId() != null) && (localAccountRecord.getUserId().equals(accountId)))
        {
          l = localAccountRecord.getAccountId();
          fragment.accountDatabase.changeAccountPassword(localAccountRecord.getAccountId(), userId);
        }
        else if (localAccountRecord == null)
        {
          l = fragment.accountDatabase.saveAccount(accountName, userId, AppConstants.CLOUD_DROPBOX, accountId, fragment.setAsDefault);
        }
        if (fragment.setAsDefault)
          fragment.updateAccountName(accountId, l);
        fragment.saveDefaultAccount(l, accountName, userId, AppConstants.CLOUD_DROPBOX);
        fragment.reloadAccounts();
        Toast.makeText(fragment.getActivity(), String.format(fragment.getActivity().getString(R.string.Cloud_login_success), new Object[] { accountName }), 1).show();
      }
      else
      {
        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.cloud_account_exists), 1).show();
      }
      // Reset so that a later task takes the existing-account path only if performLogin sets the
      // flag again.
      fragment.loginInProgress = false;
    }
    else
    {
      Toast.makeText(fragment.getActivity(), String.format(fragment.getActivity().getString(R.string.Cloud_login_success), new Object[] { accountName }), 1).show();
    }
    if (fragment.setAsDefault)
      fragment.getActivity().getSharedPreferences("com.alrarex.cloudstorage", 0).edit().putString("account", accountName).commit();
    // Calls AsyncTask's own onPostExecute, not the override below, so onLoginFinished is not
    // entered again.
    super.onPostExecute(paramVoid);
    Message localMessage = new Message();
    Bundle localBundle = new Bundle();
    // The keys "cloudRootItems" and "cloudRootFolderIsExisted" carry the folder list and the
    // device-folder flag.
    localBundle.putSerializable("cloudRootItems", rootItems);
    localBundle.putBoolean("cloudRootFolderIsExisted", rootFolderExisted);
    localMessage.setData(localBundle);
    fragment.handler.sendMessage(localMessage);
  }
  
  @Override
  protected Void doInBackground(Void... paramVarArgs)
  {
    return performLogin(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(Void paramVoid)
  {
    onLoginFinished(paramVoid);
  }
}
