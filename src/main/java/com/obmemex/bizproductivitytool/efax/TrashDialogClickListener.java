/*
 * Dialog button handler that starts a DeleteAllMailTask for the main activity's current faxType,
 * which must be non-null. The second argument is null when that type is already EFAX_SELECT_TRASH,
 * and EFAX_SELECT_TRASH otherwise.
 */
package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

class TrashDialogClickListener
	implements DialogInterface.OnClickListener
{
	final EFaxMainActivity mainActivity;

	TrashDialogClickListener(EFaxMainActivity mainActivity1)
	{
		mainActivity = mainActivity1;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		if (mainActivity.faxType.equals("EFAX_SELECT_TRASH"))
			(new DeleteAllMailTask(mainActivity)).execute(new String[] {
				mainActivity.faxType, null
			});
		else
			(new DeleteAllMailTask(mainActivity)).execute(new String[] {
				mainActivity.faxType, "EFAX_SELECT_TRASH"
			});
	}
}
