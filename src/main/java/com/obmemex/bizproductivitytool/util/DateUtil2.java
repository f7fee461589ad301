package com.obmemex.bizproductivitytool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one date format of the database columns, list subtitles and group.inf. It sorts as text,
 * which "ORDER BY last_modify_time" relies on.
 */
public class DateUtil2 {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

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
}
