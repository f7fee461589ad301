package com.obmemex.bizproductivitytool.efax;

import android.content.DialogInterface;

import com.obmemex.bizproductivitytool.R;

/**
 * Switches a progress dialog that is on screen to the sending prompt and disables its neutral
 * button, both clickable and enabled. If the dialog is null or not showing, nothing happens.
 */
class SendingPromptRunnable implements Runnable {

	final EFaxSendActivity activity;

	SendingPromptRunnable(EFaxSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {

			activity.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setClickable(false);
			activity.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
			activity.progressDialog.setMessage(activity.getString(R.string.efax_send_sending_prompt));
		}

	}

}
