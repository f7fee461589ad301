/*
 * Saves the roaming check box state: each check or uncheck commits the new value under
 * "Roaming_State_Key" in the settings fragment's preferences. SettingItemAdapter reads that value
 * back when it binds the row.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class RoamingStateChangeListener implements CompoundButton.OnCheckedChangeListener
{
  final SettingItemAdapter adapter;
  
  RoamingStateChangeListener(SettingItemAdapter paramSettingItemAdapter)
  {
    adapter = paramSettingItemAdapter;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = adapter.fragment.prefs.edit();
    localEditor.putBoolean("Roaming_State_Key", paramBoolean);
    localEditor.commit();
  }
}
