/*
 * Builds identity strings for the handset and answers SDK-version questions. getDeviceIdentifier
 * joins the readable name from getDeviceName with a UUID from getOrCreateUuid. That UUID is
 * derived once from telephony and Android ids, then kept in shared preferences, so later calls
 * reuse the stored value instead of reading telephony again. getImsi and isSdkUnrestricted are
 * independent lookups on the same device data.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obmemex.bizproductivitytool.R;

import java.util.UUID;

public class DeviceInfo {

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		Logger.logDebug("MANUFACTURER = " + Build.MANUFACTURER);
		Logger.logDebug("MODEL = " + Build.MODEL);
		Logger.logDebug("BRAND = " + Build.BRAND);
		Logger.logDebug("PRODUCT = " + Build.PRODUCT);
		Logger.logDebug("DEVICE = " + Build.DEVICE);

		// Avoids repeating the maker when the model already starts with it. Manufacturer "maker"
		// with model "M1" gives "Maker M1", and "Maker" with "Maker M1" gives "Maker M1". The
		// prefix test is case-sensitive.
		return model.startsWith(manufacturer) ? capitalize(model)
				: capitalize(manufacturer) + " " + model;
	}

	public static String getDeviceIdentifier(Context context) {
		return getDeviceName() + "_" + getOrCreateUuid(context);
	}

	/***** UUID *****/

	/**
	 * The returned UUID is generated once and stored as a shared preference,
	 * so it stays the same for this app on the handset until the preference
	 * is cleared.
	 * 
	 * @param context
	 * @return
	 */
	private static String getOrCreateUuid(Context context) {
		String uuidStr = null;
		// Mode 0 is Context.MODE_PRIVATE, so only this app reads the stored id.
		SharedPreferences pref = context.getSharedPreferences("UUIDKey", 0);
		if (pref != null) {
			uuidStr = pref.getString("UUID", null);
		}
		// Only a missing or empty stored value triggers derivation; once written, the same string
		// comes back on every later call.
		if (uuidStr == null || uuidStr.equals("")) {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null telephony result into the text "null", so the
			// hashCode calls below never see null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID);

			// The Android id hash fills the most significant 64 bits. The device id hash is
			// shifted into the upper half of the low 64 bits and OR-ed with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uuidStr = deviceUuid.toString();

			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("UUID", uuidStr);
				// commit writes synchronously, so the value is on disk before the id is returned.
				editor.commit();
			}
		}
		return uuidStr;
	}

	/***** CONCATENATE STRING *****/

	public static String appendSalt(String payload) {
		return payload + "SALT_PLACEHOLDER";
	}

	/***** ANDROID API VERSION *****/

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/***** OTHERS *****/

	private static String capitalize(String s) {
		// Null or empty input gives "", and a string already starting upper-case comes back
		// unchanged.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = mTelephonyManager.getSubscriberId();
		} catch (Exception ex) {
			// Any exception is logged and turned into a null result, so callers must handle null.
			Logger.logInfoWithTag("BizProductivityTools",
					" getIMSI exception :" + ex.getMessage());
			imsi = null;
		}
		return imsi;
	}

	/**
	 * Checks whether the device sdk version is listed as not limited by
	 * device memory.
	 * 
	 * @param context
	 * @return true if the device sdk version is not limited
	 */
	public static boolean isSdkUnrestricted(Context context) {
		boolean result = false;
		int deviceSdkVersion = 0;
		deviceSdkVersion = getSdkVersion();
		String limitedSdkStr = context
				.getString(R.string.not_limited_sdk_version);
		if (limitedSdkStr != null) {
			// Only the ends of the whole resource string are trimmed, not each entry.
			String[] arrLimitedSdkStr = limitedSdkStr.trim().split(",");
			if (arrLimitedSdkStr != null && arrLimitedSdkStr.length > 0) {
				for (String strLimitedSdk : arrLimitedSdkStr) {
					// parseInt does not trim, so entries must be bare integers. With "19,21" and
					// SDK 21 the loop returns true at the second entry, while "19, 21" throws
					// NumberFormatException.
					if (Integer.parseInt(strLimitedSdk) == deviceSdkVersion) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

}
