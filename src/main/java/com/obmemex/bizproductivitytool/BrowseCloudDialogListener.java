/*
 * Dialog button listener that stores the BrowseCloudRoot it was created for; its click handler
 * runs no code of its own.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class BrowseCloudDialogListener implements DialogInterface.OnClickListener
{

	BrowseCloudDialogListener(BrowseCloudRoot browseCloudRoot)
	{
		this.browseCloudRoot = browseCloudRoot;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

	final BrowseCloudRoot browseCloudRoot;
}
