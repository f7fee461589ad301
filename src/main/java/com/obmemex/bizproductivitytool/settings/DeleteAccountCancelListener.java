/*
 * Cancel handler for the delete confirmation: it closes the dialog and leaves the account list
 * unchanged.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.DialogInterface;

final class DeleteAccountCancelListener implements DialogInterface.OnClickListener
{
  final AccountListAdapter adapter;
  
  DeleteAccountCancelListener(AccountListAdapter paramAccountListAdapter)
  {
    adapter = paramAccountListAdapter;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
