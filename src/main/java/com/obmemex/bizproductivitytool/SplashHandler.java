/*
 * Delivers a message carrying code and type strings to the splash screen, on the thread whose
 * looper created this handler. It chooses between the customer-type handler and the
 * unsupported-type dialog.
 */
package com.obmemex.bizproductivitytool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler
{

	SplashHandler(SplashScreenActivity splashActivity)
	{
		super();
		this.splashActivity = splashActivity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		String code = bundle.getString("code");
		String type = bundle.getString("type");
		// Only code "0" is checked against the type list; any other code goes straight to
		// handleCslCustomerType. A missing code or type throws NullPointerException.
		if (code.equals("0"))
		{
			// Letters match case-insensitively and "$" matches exactly. Example: code "0" with
			// type "b" passes, while type "X" shows the unsupported-type dialog.
			if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("S") || type.equalsIgnoreCase("M") || type.equalsIgnoreCase("G")
					|| type.equalsIgnoreCase("V") || type.equalsIgnoreCase("U") || type.equalsIgnoreCase("D") || type.equalsIgnoreCase("C")
					|| type.equalsIgnoreCase("H") || type.equals("$") || type.equalsIgnoreCase("PCCW") || type.equalsIgnoreCase("B")
					|| type.equalsIgnoreCase("F") || type.equalsIgnoreCase("I") || type.equalsIgnoreCase("P"))
				splashActivity.handleCslCustomerType(code, type);
			else
				splashActivity.showUnsupportedTypeDialog();
		} else
		{
			splashActivity.handleCslCustomerType(code, type);
		}
	}

	final SplashScreenActivity splashActivity;

}
