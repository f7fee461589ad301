package com.obmemex.bizproductivitytool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one date format of the database columns, list subtitles and group.inf. It sorts as text,
 * which "ORDER BY last_modify_time" relies on. Also the age of a time saved in it (the answered
 * roaming prompt).
 */
public class DateUtil {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// A setting: how many days an answered roaming prompt stays answered.
	public static int expiryDays = 1;

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	public static String formatDateTime(Date date) {
		return formatDate(date);
	}

	public static String formatDateTime(long time) {
		return formatDate(new Date(time));
	}

	public static Date parseDate(String text) throws Exception {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
	}

	// No time or an unreadable one counts as expired.
	public static boolean isExpired(String savedTime) {
		if (savedTime == null)
			return true;
		try {
			long age = System.currentTimeMillis() - parseDate(savedTime).getTime();
			return age >= expiryDays * 24L * 60 * 60 * 1000;
		} catch (Exception e) {
			return true;
		}
	}
}
