/*
 * Dismiss listener that does nothing when the dialog closes; it only holds the fragment reference
 * passed to it.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.DialogInterface;

final class EmptyDismissListener implements DialogInterface.OnDismissListener
{
  final AccountManagerFragment fragment;
  
  EmptyDismissListener(AccountManagerFragment paramAccountManagerFragment)
  {
    fragment = paramAccountManagerFragment;
  }
  
  @Override
  public final void onDismiss(DialogInterface paramDialogInterface) {}
}
