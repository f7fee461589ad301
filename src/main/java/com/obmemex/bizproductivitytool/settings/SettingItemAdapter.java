/*
 * Renders the settings list from a String array and inflates a fresh row for every position. The
 * row at position 1 shows a roaming check box loaded from the fragment's "Roaming_State_Key"
 * preference, along with only the first line of its text; the other rows show their full text.
 * Each bind stores the row's check box in the fragment's checkBox field and attaches a
 * RoamingStateChangeListener that writes changes back to the preference.
 */
package com.obmemex.bizproductivitytool.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmemex.bizproductivitytool.R;

public class SettingItemAdapter
  extends ArrayAdapter
{
  final SettingItemListFragment fragment;
  private final Context context;
  private final String[] items;
  
  public SettingItemAdapter(SettingItemListFragment paramSettingItemListFragment, Context paramContext, String[] paramArrayOfString)
  {
    super(paramContext, R.layout.setting_list_item, paramArrayOfString);
    fragment = paramSettingItemListFragment;
    context = paramContext;
    items = paramArrayOfString;
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // convertView is ignored, so no row is recycled and every call finds its views again.
    paramView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.setting_list_item, null);
    TextView localTitleView = (TextView)paramView.findViewById(R.id.itemTitle);
    TextView localTextView = (TextView)paramView.findViewById(R.id.itemContent);
    fragment.checkBox = ((CheckBox)paramView.findViewById(R.id.show_roaming_state));
    if (paramInt == 1)
    {
      fragment.hasSelection = fragment.prefs.getBoolean("Roaming_State_Key", false);
      fragment.checkBox.setChecked(fragment.hasSelection);
      fragment.checkBox.setVisibility(0);
      // Uses the text before the first newline only, and hides the content view.
      localTitleView.setText(items[paramInt].split("\n")[0]);
      localTextView.setVisibility(8);
    }
    else
    {
      localTitleView.setText(items[paramInt]);
    }
    fragment.checkBox.setOnCheckedChangeListener(new RoamingStateChangeListener(this));
    return paramView;
  }
}
