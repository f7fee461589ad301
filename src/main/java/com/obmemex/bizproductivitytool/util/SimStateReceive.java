/*
 * Reacts to broadcasts and, whenever the last known SIM state is not ready, shows a system-level
 * alert whose OK button ends the process through exitApp. simNotReady carries the last result
 * between calls on the same instance and starts at 1. So a broadcast with another action still
 * shows the dialog unless a ready SIM was seen first.
 */
package com.obmemex.bizproductivitytool.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.obmemex.bizproductivitytool.R;

public class SimStateReceive extends BroadcastReceiver {
	private int simNotReady = 1; //1:not ready; 0: ready

	private void showSimDialog(Context context) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(context.getResources().getString(
				R.string.detect_sim_dialog_title));
		alertBuilder.setMessage(context.getResources().getString(
				R.string.detect_sim_dialog_msg));
		alertBuilder.setPositiveButton(
				context.getResources().getString(R.string.dialog_note_OK),
				new SimDialogClickListener(this, context));

		// A receiver's context has no activity window, so the dialog gets an overlay window type
		// before show(). Without the overlay permission, show() can throw.
		AlertDialog dialog = alertBuilder.create();
		// API 26+ refuses TYPE_SYSTEM_ALERT to apps; the overlay type takes its place there.
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	@Override
	public void onReceive(Context context, Intent arg1) {
		Logger.logDebug("***sim state changed");
		if (arg1.getAction().equals(
				"android.intent.action.SIM_STATE_CHANGED")) {
			Logger.logDebug("***sim state changed in");
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			Logger.logDebug("sim state is " + simState);

			// Every state other than SIM_STATE_READY counts as not ready, for example absent,
			// locked or unknown.
			switch (simState) {
			case TelephonyManager.SIM_STATE_READY:
				simNotReady = 0;
				break;
			default:
				simNotReady = 1;
			}
		}
		if (simNotReady == 1) {
			showSimDialog(context);
		}

		Logger.logDebug("sim state is " + simNotReady);

	}

	/**
	 * System.exit(0) ends the whole process; the context argument is not used.
	 */
	final void exitApp(Context context) {
		System.exit(0);
	}
}
