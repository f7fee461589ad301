/*
 * Click handler that calls markFirstClickDone on the main activity and sets guideLayout's
 * visibility to 8. It then sets leavingActivity to true before starting EFaxScanMainActivity from
 * the main activity.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.Intent;
import android.view.View;

class OpenScanClickListener
	implements View.OnClickListener
{
	final EFaxMainActivity mainActivity;

	OpenScanClickListener(EFaxMainActivity mainActivity1)
	{
		mainActivity = mainActivity1;
	}

	@Override
	public void onClick(View view)
	{
		mainActivity.markFirstClickDone();
		mainActivity.guideLayout.setVisibility(8);
		mainActivity.leavingActivity = true;
		Intent scanIntent = new Intent(mainActivity, EFaxScanMainActivity.class);
		mainActivity.startActivity(scanIntent);
	}
}
