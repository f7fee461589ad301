/*
 * Dialog button handler tied to one SettingsFragmentActivity, whose aboutShown field it writes on
 * the UI thread each time a button is clicked.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.settings.SettingsFragmentActivity;

/**
 * Only resets aboutShown; closing is left to the dialog itself.
 */
class SettingsDismissListener implements DialogInterface.OnClickListener
{

	SettingsDismissListener(SettingsFragmentActivity settingsActivity)
	{
		this.settingsActivity = settingsActivity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		settingsActivity.aboutShown = false;
	}

	final SettingsFragmentActivity settingsActivity;
}
