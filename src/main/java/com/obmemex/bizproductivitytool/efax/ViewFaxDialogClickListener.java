/*
 * Dialog button handler that keeps the list position given at construction and ignores which
 * button was pressed. On each click it logs, then passes that position to the main activity's
 * openFax.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.util.Logger;

class ViewFaxDialogClickListener
	implements DialogInterface.OnClickListener
{
	final EFaxMainActivity mainActivity;
	private final int position;

	ViewFaxDialogClickListener(EFaxMainActivity mainActivity1, int i)
	{
		mainActivity = mainActivity1;
		position = i;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		Logger.logWarningWithTag("fax", "->view fax");
		mainActivity.openFax(position);
	}
}
