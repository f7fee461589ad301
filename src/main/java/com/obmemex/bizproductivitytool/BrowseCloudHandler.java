/*
 * Receives the result of a cloud browse operation on the thread whose looper created this handler.
 * It closes the progress dialog shared through BrowseCloudRoot's static field, then either
 * finishes the BrowseCloudRoot screen or asks it to show a load error.
 */
package com.obmemex.bizproductivitytool;

import android.os.Handler;
import android.os.Message;

class BrowseCloudHandler extends Handler
{

	BrowseCloudHandler(BrowseCloudRoot browseCloudRoot)
	{
		super();
		this.browseCloudRoot = browseCloudRoot;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// A message without an isSuccess entry counts as a failure.
		boolean isSuccess = msg.getData().getBoolean("isSuccess", false);
		if (BrowseCloudRoot.sharedProgressDialog != null)
			BrowseCloudRoot.sharedProgressDialog.dismiss();
		if (isSuccess)
			browseCloudRoot.finish();
		else
			browseCloudRoot.showLoadError();
	}

	final BrowseCloudRoot browseCloudRoot;
}
