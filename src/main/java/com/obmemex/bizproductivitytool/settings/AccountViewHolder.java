/*
 * Caches one list row's child views for reuse. Account rows set the title, quota, status and
 * delete views, separator rows set the title, quota and icon, and the rest stay null.
 */
package com.obmemex.bizproductivitytool.settings;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class AccountViewHolder
{
  ImageView icon;
  TextView titleView;
  TextView quotaView;
  ImageButton statusButton;
  ImageButton deleteButton;
  final AccountListAdapter adapter;
  
  public AccountViewHolder(AccountListAdapter paramAccountListAdapter)
  {
    adapter = paramAccountListAdapter;
  }
}
