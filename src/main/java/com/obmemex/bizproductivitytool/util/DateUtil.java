package com.obmemex.bizproductivitytool.util;

/**
 * Age of a time saved as "yyyy-MM-dd HH:mm:ss" (the answered roaming prompt).
 */
public class DateUtil {
	// A setting: how many days an answered roaming prompt stays answered.
	public static int expiryDays = 1;

	// No time or an unreadable one counts as expired.
	public static boolean isExpired(String savedTime) {
		if (savedTime == null)
			return true;
		try {
			long age = System.currentTimeMillis() - DateUtil2.parseDate(savedTime).getTime();
			return age >= expiryDays * 24L * 60 * 60 * 1000;
		} catch (Exception e) {
			return true;
		}
	}
}
