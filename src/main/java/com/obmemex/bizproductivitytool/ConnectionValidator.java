/*
 * Decides what the current customer and SIM allow. applyCustomerType maps a customer type code
 * onto the global list of supported cloud types. isSupportedSim and getImsi read the SIM's
 * subscriber ID through TelephonyManager, using the Context given at construction.
 */
package com.obmemex.bizproductivitytool;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obmemex.bizproductivitytool.util.Logger;

public class ConnectionValidator
{

	public ConnectionValidator(Context context)
	{
		Logger.logWarningWithTag("BizProductivityTools", "Connection validator constructor");
		this.context = context;
	}

	/**
	 * Overwrites the static AppConstants.SUPPORTED_CLOUD_TYPES, which every caller sees. It resets
	 * to operator-only first, so any unlisted type keeps that setting.
	 */
	public void applyCustomerType(String type)
	{
		AppConstants.SUPPORTED_CLOUD_TYPES = (new String[]
					{
						AppConstants.CLOUD_TYPE_OPERATOR
					});
		// Letters compare case-insensitively, so "b" and "B" both select the Dropbox-only list,
		// while "$" must match exactly; a null type throws NullPointerException.
		if (type.equalsIgnoreCase("PCCW") || type.equals("$"))
			AppConstants.SUPPORTED_CLOUD_TYPES = (new String[]
					{
							AppConstants.CLOUD_TYPE_OPERATOR, AppConstants.CLOUD_TYPE_DROPBOX
					});
		else if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("S") || type.equalsIgnoreCase("M") || type.equalsIgnoreCase("G")
				|| type.equalsIgnoreCase("V") || type.equalsIgnoreCase("U") || type.equalsIgnoreCase("D") || type.equalsIgnoreCase("C")
				|| type.equalsIgnoreCase("H"))
			AppConstants.SUPPORTED_CLOUD_TYPES = (new String[]
					{
						AppConstants.CLOUD_TYPE_OPERATOR
					});
		else if (type.equalsIgnoreCase("B") || type.equalsIgnoreCase("F") || type.equalsIgnoreCase("I") || type.equalsIgnoreCase("P"))
			AppConstants.SUPPORTED_CLOUD_TYPES = (new String[]
					{
						AppConstants.CLOUD_TYPE_DROPBOX
					});
	}

	public boolean isSupportedSim()
	{
		boolean isSupportedSim = false;
		// Any failure, such as a SecurityException when the phone-state permission is missing, is
		// reported as an unsupported SIM.
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = telephonyManager.getSubscriberId();
			// When the subscriber ID is unavailable, getSubscriberId returns null, which also
			// counts as unsupported.
			if (imsi != null)
			{
				Logger.logDebugWithTag("BizProductivityTools", (new StringBuilder("Sim Operator: ")).append(telephonyManager.getSimOperatorName())
						.toString());
				Logger.logDebugWithTag("BizProductivityTools", (new StringBuilder("IMSI: ")).append(imsi).toString());
				String prefixes[] = AppConstants.imsiPrefixes;
				// The loop stops at the first prefix the IMSI starts with; an empty prefix list
				// leaves the result false.
				for (int i = 0; !isSupportedSim && i < prefixes.length; i++)
				{
					String prefix = prefixes[i];
					if (imsi.startsWith(prefix))
						isSupportedSim = true;
				}

			}
		} catch (Exception exception)
		{
			isSupportedSim = false;
		}
		return isSupportedSim;
	}

	public String getImsi()
	{
		TelephonyManager telephonyManager = null;
		String imsi = null;
		// Errors are swallowed, so callers get null both when no ID is available and when the
		// lookup fails.
		try
		{
			telephonyManager = (TelephonyManager) context.getSystemService("phone");
			imsi = telephonyManager.getSubscriberId();
		} catch (Exception exception)
		{
		}
		Logger.logDebugWithTag("BizProductivityTools", (new StringBuilder("====== imsi = ")).append(imsi).toString());
		return imsi;
	}

	private Context context;
}
