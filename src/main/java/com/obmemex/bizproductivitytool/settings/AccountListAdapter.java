/*
 * Backs the account manager list with an ArrayList of AccountItem, which getView draws as account
 * rows or separator rows depending on isAcc. The account that is on also gets a used/total quota
 * line from bindQuota, which reads the Dropbox or HKT service singleton and formats sizes with the
 * two size helpers. Click listeners made here capture the adapter and a row position. They call
 * back into showSetDefaultDialog, showDeleteDialog and removeAccount, which act on the owning
 * fragment's database and default account, and they read rows by position through the
 * package-visible accounts list.
 */
package com.obmemex.bizproductivitytool.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.alrarex.bbiservice.model.UserInfo;
import com.alrarex.bbiservice.service.CloudService;
import com.alrarex.dropbox.service.DropboxService;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.R;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.util.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter
{
  final AccountManagerFragment fragment;
  /**
   * Holds AccountItem objects, so every read casts. Listeners keep positions into this list, so
   * removing an item shifts every later row down by one.
   */
  ArrayList accounts = new ArrayList();
  private Context context;
  private LayoutInflater inflater;
  
  public AccountListAdapter(AccountManagerFragment paramAccountManagerFragment, Context paramContext)
  {
    fragment = paramAccountManagerFragment;
    context = paramContext;
    inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
  }
  
  /**
   * Returns the second argument as a whole percent of the first, using rounding mode 0 (ROUND_UP),
   * which rounds away from zero: 1 of 3 gives 33.33 and then 34. A zero total returns 0.
   */
  private static int computePercent(double paramDouble1, double paramDouble2)
  {
    if (paramDouble1 != 0.0D) {
      return (int)new BigDecimal(paramDouble2 / paramDouble1 * 100.0D).setScale(0, 0).doubleValue();
    }
    return 0;
  }
  
  /**
   * Divides by 1024 while the value is above 1024, truncates to one decimal with mode 1
   * (ROUND_DOWN) and appends the unit for the number of divisions. For example, 1100 gives
   * 1.074..., then 1.0 and "1K", while exactly 1024 stays "1024bytes".
   */
  private static String formatSize(double paramDouble)
  {
    String[] arrayOfString = new String[11];
    arrayOfString[0] = "bytes";
    arrayOfString[1] = "K";
    arrayOfString[2] = "M";
    arrayOfString[3] = "G";
    arrayOfString[4] = "T";
    arrayOfString[5] = "P";
    arrayOfString[6] = "E";
    arrayOfString[7] = "Z";
    arrayOfString[8] = "Y";
    arrayOfString[9] = "N";
    arrayOfString[10] = "D";
    int i = 0;
    double d1 = paramDouble;
    while (d1 > 1024.0D)
    {
      d1 /= 1024.0D;
      i++;
    }
    double d2 = d1;
    if (d1 != 0.0D) {
      d2 = new BigDecimal(d1).setScale(1, 1).doubleValue();
    }
    String str = String.valueOf(d2) + arrayOfString[i];
    // Strips ".0", so 2.0 with unit K prints as "2K" and zero prints as "0bytes".
    if (str.indexOf(".0") != -1) {
      return str.replace(".0", "");
    }
    return str;
  }
  
  /**
   * Works like formatSize except that the decimal is rounded with mode 0 (ROUND_UP): 1100 gives
   * 1.074..., then 1.1 and "1.1K".
   */
  private static String formatSizeFloor(double paramDouble)
  {
    String[] arrayOfString = new String[11];
    arrayOfString[0] = "bytes";
    arrayOfString[1] = "K";
    arrayOfString[2] = "M";
    arrayOfString[3] = "G";
    arrayOfString[4] = "T";
    arrayOfString[5] = "P";
    arrayOfString[6] = "E";
    arrayOfString[7] = "Z";
    arrayOfString[8] = "Y";
    arrayOfString[9] = "N";
    arrayOfString[10] = "D";
    int i = 0;
    double d1 = paramDouble;
    while (d1 > 1024.0D)
    {
      d1 /= 1024.0D;
      i++;
    }
    double d2 = d1;
    if (d1 != 0.0D) {
      d2 = new BigDecimal(d1).setScale(1, 0).doubleValue();
    }
    String str = String.valueOf(d2) + arrayOfString[i];
    if (str.indexOf(".0") != -1) {
      return str.replace(".0", "");
    }
    return str;
  }
  
  private static void hide(TextView paramTextView)
  {
    paramTextView.setVisibility(8);
  }
  
  /**
   * The figures come from the service for the item's cloud type, not from the item itself. Total
   * goes through formatSize and used goes through formatSizeFloor, so 512 MiB used of 2 GiB prints
   * "512M/2G(25%)". Missing account info, a zero total or any other cloud type hides the view.
   */
  private void bindQuota(TextView paramTextView, AccountItem paramAccountItem)
  {
    paramTextView.setVisibility(0);
    if ((paramAccountItem.getCloudType() != null) && (paramAccountItem.getCloudType().equals(AppConstants.CLOUD_DROPBOX)))
    {
      DropboxAPI.Account localAccount = DropboxService.getInstance().getAccountInfo();
      long l1;
      long l2;
      if (localAccount != null)
      {
        l1 = localAccount.quota;
        // used space is the shared plus the normal usage
        l2 = localAccount.quotaShared + localAccount.quotaNormal;
      }
      else
      {
        l2 = 0L;
        l1 = 0L;
      }
      Logger.logDebugWithTag("BizProductivityTools", " total size = " + l1);
      Logger.logDebugWithTag("BizProductivityTools", " storageusage size = " + l2);
      if (l1 != 0L)
      {
        String str1 = formatSize(l1);
        String str2 = formatSizeFloor(l2);
        int i = computePercent(l1, l2);
        paramTextView.setText(str2 + "/" + str1 + "(" + i + "%)");
      }
      else
      {
        paramTextView.setVisibility(8);
      }
    }
    else if ((paramAccountItem.getCloudType() != null) && (paramAccountItem.getCloudType().equals(AppConstants.CLOUD_HKT)))
    {
      UserInfo localUserInfo = CloudService.getInstance().userInfo;
      double d1;
      double d2;
      if (localUserInfo != null)
      {
        // A null or empty usage string counts as 0, and any other non-numeric text makes
        // parseDouble throw.
        d1 = (localUserInfo.storageusage != null) && (!"".equals(localUserInfo.storageusage)) ? Double.parseDouble(localUserInfo.storageusage) : 0.0D;
        d2 = localUserInfo.accountquota;
      }
      else
      {
        d2 = 0.0D;
        d1 = 0.0D;
      }
      Logger.logDebugWithTag("BizProductivityTools", " total size = " + d2);
      Logger.logDebugWithTag("BizProductivityTools", " storageusage size = " + d1);
      if (d2 != 0.0D)
      {
        String str1 = formatSize(d2);
        String str2 = formatSizeFloor(d1);
        int j = computePercent(d2, d1);
        paramTextView.setText(str2 + "/" + str1 + "(" + j + "%)");
      }
      else
      {
        paramTextView.setVisibility(8);
      }
    }
    else
    {
      paramTextView.setVisibility(8);
    }
  }
  
  /**
   * Removes the row, deletes its record by account id, clears the default if the account was on,
   * and then notifies the list. Callers must read anything else they need from the row before
   * calling this, because the next row takes over the position.
   */
  void removeAccount(int paramInt)
  {
    AccountItem localAccountItem = (AccountItem)accounts.remove(paramInt);
    AccountManagerFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), null, fragment.getResources().getString(R.string.progress_dialog_processing));
    fragment.accountDatabase.deleteAccount(localAccountItem.getAccountId());
    if (localAccountItem.isOn()) {
      fragment.removeDefaultAccount();
    }
    if (AccountManagerFragment.progressDialog != null) {
      AccountManagerFragment.progressDialog.dismiss();
    }
    fragment.accountAdapter.notifyDataSetChanged();
  }
  
  /**
   * Builds a confirmation with the account name under the prompt. OK runs
   * DeleteAccountConfirmListener for this position, and Cancel just closes the dialog.
   */
  final void showDeleteDialog(int paramInt)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(fragment.getActivity());
    localBuilder.setTitle(fragment.getResources().getString(R.string.settings_account_delete_title));
    localBuilder.setMessage(fragment.getResources().getString(R.string.settings_account_delete_msg) + "\n" + ((AccountItem)accounts.get(paramInt)).getAccount());
    localBuilder.setCancelable(true);
    localBuilder.setPositiveButton(fragment.getResources().getString(R.string.dialog_note_OK), new DeleteAccountConfirmListener(this, paramInt));
    localBuilder.setNegativeButton(fragment.getResources().getString(R.string.dialog_note_Cancel), new DeleteAccountCancelListener(this));
    localBuilder.show();
  }
  
  /**
   * Shows no dialog: it passes the row's id, account, subtitle and cloud type to
   * setupDefaultAccount, and reloads the list only for Dropbox rows.
   */
  final void showSetDefaultDialog(int paramInt)
  {
    long l = ((AccountItem)accounts.get(paramInt)).getAccountId();
    Logger.logDebugWithTag("BizProductivityTools", "AccountManagerFragment, setDefaultDialog, accountId=" + l);
    fragment.setupDefaultAccount(paramInt, l, ((AccountItem)accounts.get(paramInt)).getAccount(), ((AccountItem)accounts.get(paramInt)).getSubtitle(), ((AccountItem)accounts.get(paramInt)).getCloudType());
    if (((AccountItem)accounts.get(paramInt)).getCloudType().equals(AppConstants.CLOUD_DROPBOX)) {
      fragment.reloadAccounts();
    }
  }
  
  public AccountItem getAccount(int paramInt)
  {
    return (AccountItem)accounts.get(paramInt);
  }
  
  /**
   * Neither this method nor the add methods notify the list, so callers must call
   * notifyDataSetChanged afterwards.
   */
  public void clearAccounts()
  {
    accounts.clear();
  }
  
  /**
   * Appends a row for a cloud type. Its title is the string resource named
   * "account_cloud_type_title_" plus the type, and its icon is the drawable named by
   * getCloudTypeTitle. A missing string name gives id 0, and getString then throws
   * Resources.NotFoundException.
   */
  public void addAccount(String paramString)
  {
    int j = fragment.context.getResources().getIdentifier("account_cloud_type_title_" + paramString, "string", fragment.context.getPackageName());
    String str = fragment.context.getResources().getString(j);
    int i = fragment.context.getResources().getIdentifier(AccountManagerFragment.getCloudTypeTitle(paramString), "drawable", fragment.context.getPackageName());
    AccountItem localAccountItem = new AccountItem(str, false, i);
    accounts.add(localAccountItem);
  }
  
  public void addAccounts(ArrayList paramArrayList)
  {
    accounts.addAll(paramArrayList);
  }
  
  /**
   * Counts rows of view type 0, the isAcc items, and skips separator rows.
   */
  public int countAccountItems()
  {
    int i = 0;
    for (int j = 0; j < accounts.size(); j++) {
      if (getItemViewType(j) == 0) {
        i++;
      }
    }
    return i;
  }
  
  @Override
  public int getCount()
  {
    return accounts.size();
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    return accounts.get(paramInt);
  }
  
  /**
   * Ids are positions, so they change when an earlier row is removed.
   */
  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  /**
   * Paired with getViewTypeCount returning 2, this makes the ListView hand back only views of the
   * same type, so the holder taken from the tag in getView has that type's fields.
   */
  @Override
  public int getItemViewType(int paramInt)
  {
    return ((AccountItem)accounts.get(paramInt)).isAcc() ? 0 : 1;
  }
  
  /**
   * Inflates the layout for the row's type on first use and keeps its views in an
   * AccountViewHolder stored as the tag. A recycled view reuses that holder, so each bind must
   * reset every state it changes.
   */
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    AccountItem localAccountItem = (AccountItem)accounts.get(paramInt);
    AccountViewHolder localAccountViewHolder;
    if ((paramView == null) || (localAccountItem == null))
    {
      localAccountViewHolder = new AccountViewHolder(this);
      View localView;
      if (localAccountItem.isAcc())
      {
        localView = inflater.inflate(R.layout.account_list_item, null);
        localAccountViewHolder.titleView = ((TextView)localView.findViewById(R.id.accountTitle));
        localAccountViewHolder.quotaView = ((TextView)localView.findViewById(R.id.accountQuota));
        localAccountViewHolder.statusButton = ((ImageButton)localView.findViewById(R.id.itemStatus));
        localAccountViewHolder.deleteButton = ((ImageButton)localView.findViewById(R.id.delete_button));
      }
      else
      {
        localView = inflater.inflate(R.layout.account_list_separator, null);
        localAccountViewHolder.titleView = ((TextView)localView.findViewById(R.id.itemTitle));
        localAccountViewHolder.quotaView = ((TextView)localView.findViewById(R.id.accountQuota));
        localAccountViewHolder.icon = ((ImageView)localView.findViewById(R.id.itemIcon));
      }
      localView.setTag(localAccountViewHolder);
      paramView = localView;
    }
    else
    {
      localAccountViewHolder = (AccountViewHolder)paramView.getTag();
    }
    if (localAccountItem != null)
    {
      if (localAccountItem.isAcc())
      {
        boolean bool = localAccountItem.isOn();
        // A non-empty subtitle gets one title color, and a null or empty subtitle gets the other.
        if ((localAccountItem.getSubtitle() != null) && (!localAccountItem.getSubtitle().equals(""))) {
          localAccountViewHolder.titleView.setTextColor(-14474461);
        } else {
          localAccountViewHolder.titleView.setTextColor(-4737097);
        }
        localAccountViewHolder.titleView.setText(localAccountItem.getTitle());
        // A recycled row may come from a placeholder (button hidden) or an "off" row (listener set).
        localAccountViewHolder.statusButton.setVisibility(0);
        localAccountViewHolder.statusButton.setOnClickListener(null);
        // An account id of -1 marks a row with no stored account, which shows no status button and
        // no quota.
        if (localAccountItem.getAccountId() == -1L)
        {
          localAccountViewHolder.statusButton.setVisibility(8);
          hide(localAccountViewHolder.quotaView);
        }
        else if (bool)
        {
          // The account that is on gets no click listener, so tapping its button does nothing.
          localAccountViewHolder.statusButton.setBackgroundResource(R.drawable.ic_account_on);
          bindQuota(localAccountViewHolder.quotaView, localAccountItem);
        }
        else
        {
          hide(localAccountViewHolder.quotaView);
          localAccountViewHolder.statusButton.setBackgroundResource(R.drawable.ic_account_off);
          // Captures this position; the listener makes the row the default when tapped.
          localAccountViewHolder.statusButton.setOnClickListener(new AccountToggleClickListener(this, paramInt));
        }
      }
      else
      {
        localAccountViewHolder.titleView.setText(localAccountItem.getTitle());
        localAccountViewHolder.icon.setImageDrawable(localAccountViewHolder.icon.getResources().getDrawable(localAccountItem.getCloudLogo()));
      }
    }
    return paramView;
  }
  
  @Override
  public int getViewTypeCount()
  {
    return 2;
  }
  
  @Override
  public void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
  }
}
