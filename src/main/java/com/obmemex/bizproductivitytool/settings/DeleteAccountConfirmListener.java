/*
 * OK handler for the delete confirmation. For a Dropbox row it first deletes the stored transfer
 * token keyed by the row's subtitle, then removes the account through the adapter and closes the
 * dialog.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.DialogInterface;

import com.alrarex.dropbox.database.TransferDatabase;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.util.Logger;

final class DeleteAccountConfirmListener implements DialogInterface.OnClickListener
{
  final AccountListAdapter adapter;
  private final int position;
  
  DeleteAccountConfirmListener(AccountListAdapter paramAccountListAdapter, int paramInt)
  {
    adapter = paramAccountListAdapter;
    position = paramInt;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Logger.logWarningWithTag("BizProductivityTools", "delete account start=======");
    // The subtitle and cloud type are read before removeAccount, because the removal shifts later
    // rows into this position.
    String str = ((AccountItem)adapter.accounts.get(position)).getSubtitle();
    if (((AccountItem)adapter.accounts.get(position)).getCloudType().equals(AppConstants.CLOUD_DROPBOX)) {
      TransferDatabase.getInstance(adapter.fragment.getActivity()).deleteToken(str);
    }
    adapter.removeAccount(position);
    paramDialogInterface.dismiss();
  }
}
