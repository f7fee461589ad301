/*
 * Button handler that closes the TnCActivity with result code 0, which is
 * Activity.RESULT_CANCELED, for whoever started it for a result.
 */
package com.obmemex.bizproductivitytool;

import android.view.View;

class TnCCancelClickListener implements android.view.View.OnClickListener
{

	TnCCancelClickListener(TnCActivity tnCActivity)
	{
		this.tnCActivity = tnCActivity;
	}

	@Override
	public void onClick(View v)
	{
		tnCActivity.setResult(0);
		tnCActivity.finish();
	}

	final TnCActivity tnCActivity;

}
