package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

/**
 * Only resets dialogShowing; closing is left to the dialog itself.
 */
class SettingsDismissListener implements DialogInterface.OnClickListener
{

	SettingsDismissListener(SettingsActivity settingsActivity)
	{
		this.settingsActivity = settingsActivity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		settingsActivity.dialogShowing = false;
	}

	final SettingsActivity settingsActivity;
}
