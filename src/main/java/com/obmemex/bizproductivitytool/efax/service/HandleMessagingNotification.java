/*
 * Activity opened by a fax notification tap: it maps the fromNoti extra to a fax folder, starts
 * EFaxMainActivity with that faxType, and finishes itself at once.
 */
package com.obmemex.bizproductivitytool.efax.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmemex.bizproductivitytool.efax.EFaxMainActivity;

public class HandleMessagingNotification extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String notificationFrom = getIntent().getStringExtra("fromNoti");
		String faxConfig;
		// FAXFAIL maps to the fail folder, FAXOK to the out folder, and FAXIN or any other value
		// keeps the in folder.
		faxConfig = "EFAX_SELECT_IN";
		if (notificationFrom.equals("FAXFAIL")) {
			faxConfig = "EFAX_SELECT_FAIL";
		}
		if (notificationFrom.equals("FAXOK")) {
			faxConfig = "EFAX_SELECT_OUT";
		}

		if (notificationFrom.equals("FAXIN")) {
			faxConfig = "EFAX_SELECT_IN";
		}

		Intent targetMsgInteneded = new Intent();
		targetMsgInteneded
				.setClass(getApplicationContext(), EFaxMainActivity.class);
		targetMsgInteneded.putExtra("faxType", faxConfig);
		// CLEAR_TOP with SINGLE_TOP brings an existing EFaxMainActivity forward with the new
		// faxType instead of stacking another copy.
		targetMsgInteneded.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(targetMsgInteneded);

		finish();
	}

}
