/*
 * Click handler that calls markFirstClickDone on the main activity and sets guideLayout's
 * visibility to 8. It then sets leavingActivity to true before starting EFaxPDFMainActivity.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.Intent;
import android.view.View;

class OpenPdfClickListener
	implements View.OnClickListener
{
	final EFaxMainActivity mainActivity;

	OpenPdfClickListener(EFaxMainActivity mainActivity1)
	{
		mainActivity = mainActivity1;
	}

	@Override
	public void onClick(View view)
	{
		mainActivity.markFirstClickDone();
		mainActivity.guideLayout.setVisibility(8);
		mainActivity.leavingActivity = true;
		Intent intent = new Intent(mainActivity, EFaxPDFMainActivity.class);
		mainActivity.startActivity(intent);
	}
}
