/*
 * Handles a result message for TopActivity on the thread whose looper created this handler. After
 * the code and type checks, the result is handed to TopActivity.dispatchCustomerType.
 * BrowseCloudRoot opens with the message's cloudRootItems list only when the code is "0", the type
 * is recognised, the list is non-empty, the app is past its first launch and the cloud root folder
 * is reported missing.
 */
package com.obmemex.bizproductivitytool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;

class TopMessageHandler extends Handler
{

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		String code = bundle.getString("code");
		String type = bundle.getString("type");
		Logger.logDebugWithTag("BizProductivityTools", (new StringBuilder(" code = ")).append(code).toString());
		Logger.logDebugWithTag("BizProductivityTools", (new StringBuilder(" type = ")).append(type).toString());
		// Only code "0" is checked against the type list; any other code goes to
		// dispatchCustomerType unchecked. A missing code or type throws NullPointerException.
		if (code.equals("0"))
		{
			if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("S") || type.equalsIgnoreCase("M") || type.equalsIgnoreCase("G")
					|| type.equalsIgnoreCase("V") || type.equalsIgnoreCase("U") || type.equalsIgnoreCase("D") || type.equalsIgnoreCase("C")
					|| type.equalsIgnoreCase("H") || type.equals("$") || type.equalsIgnoreCase("PCCW") || type.equalsIgnoreCase("B")
					|| type.equalsIgnoreCase("F") || type.equalsIgnoreCase("I") || type.equalsIgnoreCase("P"))
			{
				TopActivity.dispatchCustomerType(topActivity, code, type);
				// cloudRootItems must be a Serializable ArrayList put in by the sender; a missing
				// cloudRootFolderIsExisted entry reads as false.
				ArrayList cloudItems = (ArrayList) bundle.getSerializable("cloudRootItems");
				boolean cloudRootFolderIsExisted = bundle.getBoolean("cloudRootFolderIsExisted");
				if (cloudItems != null && cloudItems.size() > 0)
				{
					if (!topActivity.isFirstLaunch() && cloudRootFolderIsExisted == false)
					{
						Logger.logDebugWithTag("BizProductivityTools", "to browse cloud root UI.......");
						Intent intent = new Intent(topActivity, BrowseCloudRoot.class);
						// The list travels to BrowseCloudRoot as an intent extra under this key,
						// so it must stay serializable.
						intent.putExtra("TOPACTIVITY_SEND_TO_BROWSECLOUDROOT", cloudItems);
						topActivity.startActivity(intent);
					}
				} else
				{
					Logger.logDebugWithTag("BizProductivityTools", "cloudRootItems is null or cloudRootItems size is 0, not show preivew UI");
				}
			} else
			{
				topActivity.showNotSupportDialog();
			}
		} else
		{
			// On this path no browse screen opens, whatever the bundle holds.
			TopActivity.dispatchCustomerType(topActivity, code, type);
		}
	}

	TopMessageHandler(TopActivity topActivity)
	{
		super();
		this.topActivity = topActivity;
	}

	final TopActivity topActivity;
}
