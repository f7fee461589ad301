/*
 * Click handler that closes the given dialog and then has the fragment refresh its account list.
 */
package com.obmemex.bizproductivitytool.settings;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener
{
  final AccountManagerFragment fragment;
  /**
   * Only dismiss is called on it, so any Dialog works here.
   */
  private final Dialog dialog;
  
  DismissDialogClickListener(AccountManagerFragment paramAccountManagerFragment, Dialog paramDialog)
  {
    fragment = paramAccountManagerFragment;
    dialog = paramDialog;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    dialog.dismiss();
    fragment.refreshAccountList();
  }
}
