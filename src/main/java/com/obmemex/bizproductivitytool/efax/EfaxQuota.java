package com.obmemex.bizproductivitytool.efax;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.bizproductivitytool.util.DateUtil;

import java.util.Date;

/**
 * Counts the faxes sent today and this month (the limits of fax type "C") in SharedPreferences
 * "EfaxQuotaKey". Each count is saved with its date; on another day, or in another month, it reads
 * as 0.
 */
public class EfaxQuota {

	public static int getDailyQuota(Context context) {
		return getQuota(context, "daily", 10);
	}

	public static int getMonthlyQuota(Context context) {
		return getQuota(context, "monthly", 7);
	}

	public static void saveDailyQuota(Context context, int quota, String date) {
		saveQuota(context, "daily", quota, date);
	}

	public static void saveMonthlyQuota(Context context, int quota, String date) {
		saveQuota(context, "monthly", quota, date);
	}

	/**
	 * The dates are DateUtil's "yyyy-MM-dd HH:mm:ss": the first 10 characters name the day, the
	 * first 7 the month.
	 */
	private static int getQuota(Context context, String key, int length) {
		SharedPreferences pref = context.getSharedPreferences("EfaxQuotaKey", Context.MODE_PRIVATE);
		String now = DateUtil.formatDate(new Date()).substring(0, length);
		if (!pref.getString(key + "Date", "").startsWith(now)) {
			return 0;
		}
		return pref.getInt(key + "Quota", 0);
	}

	private static void saveQuota(Context context, String key, int quota, String date) {
		SharedPreferences pref = context.getSharedPreferences("EfaxQuotaKey", Context.MODE_PRIVATE);
		pref.edit().putInt(key + "Quota", quota).putString(key + "Date", date).commit();
	}
}
