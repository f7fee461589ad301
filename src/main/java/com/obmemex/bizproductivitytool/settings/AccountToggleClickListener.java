/*
 * Handles clicks on the status button of an account row that is off. It keeps the row position
 * from bind time, and if that row is still off at click time it asks the adapter to make it the
 * default.
 */
package com.obmemex.bizproductivitytool.settings;

import android.view.View;

import com.obmemex.bizproductivitytool.beans.AccountItem;
import com.obmemex.bizproductivitytool.util.Logger;

final class AccountToggleClickListener implements View.OnClickListener
{
  final AccountListAdapter adapter;
  private final int position;
  
  AccountToggleClickListener(AccountListAdapter paramAccountListAdapter, int paramInt)
  {
    adapter = paramAccountListAdapter;
    position = paramInt;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    Logger.logDebugWithTag("BizProductivityTools", "accountIsOn =" + ((AccountItem)adapter.accounts.get(position)).isOn());
    if (!((AccountItem)adapter.accounts.get(position)).isOn()) {
      adapter.showSetDefaultDialog(position);
    }
  }
}
