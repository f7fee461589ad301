/*
 * Click handler for a delete button inside a dialog. It opens the adapter's delete confirmation
 * for the captured row position, then closes the dialog it was shown in.
 */
package com.obmemex.bizproductivitytool.settings;

import android.app.Dialog;
import android.view.View;

final class DeleteAccountClickListener implements View.OnClickListener
{
  final AccountManagerFragment fragment;
  private final int position;
  private final Dialog dialog;
  
  DeleteAccountClickListener(AccountManagerFragment paramAccountManagerFragment, int paramInt, Dialog paramDialog)
  {
    fragment = paramAccountManagerFragment;
    position = paramInt;
    dialog = paramDialog;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    fragment.accountAdapter.showDeleteDialog(position);
    dialog.dismiss();
  }
}
