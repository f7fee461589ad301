/*
 * Dialog button handler that closes two dialogs: the one passed in at construction and the one
 * whose button was pressed.
 */
package com.obmemex.bizproductivitytool.settings;

import android.app.Dialog;
import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener
{
  final AccountManagerFragment fragment;
  private final Dialog dialog;
  
  CancelDialogClickListener(AccountManagerFragment paramAccountManagerFragment, Dialog paramDialog)
  {
    fragment = paramAccountManagerFragment;
    dialog = paramDialog;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    dialog.dismiss();
    paramDialogInterface.dismiss();
  }
}
