/*
 * Dialog button listener that only dismisses its dialog; the BrowseCloudRoot it holds is not
 * touched on click.
 */
package com.obmemex.bizproductivitytool;

import android.content.DialogInterface;

class BrowseDialogDismissListener implements DialogInterface.OnClickListener
{

	BrowseDialogDismissListener(BrowseCloudRoot browseCloudRoot)
	{
		this.browseCloudRoot = browseCloudRoot;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	final BrowseCloudRoot browseCloudRoot;
}
