/*
 * Formats and parses dates with SimpleDateFormat patterns and measures the gap between two
 * instants in milliseconds. A new formatter is built on each call, using the default locale and
 * time zone.
 */
package com.talnonia.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public final static String DATETIME = "yyyy-MM-dd HH:mm:ss";
	public final static String DATE = "yyyy-MM-dd";
	public final static String TIME = "HH:mm:ss";
	public final static String DATESTR = "yyyyMMdd";
	public final static String PRECISE = DATETIME + ":SSS";

	public static String getNowStr(String formatStr) {
		final SimpleDateFormat format = new SimpleDateFormat(formatStr);
		return format.format(new Date());
	}

	public static String parseDate(Date date, String formatStr) {
		if (date == null) return null;
		final SimpleDateFormat format = new SimpleDateFormat(formatStr);
		return format.format(date);
	}

	public static String parseDate(long time, String formatStr) {
		// Zero and negative times return null, so the epoch itself cannot be formatted.
		if (time <= 0) return null;
		Date date = new Date(time);
		final SimpleDateFormat format = new SimpleDateFormat(formatStr);
		return format.format(date);
	}

	public static Date getDate(String dateStr, String formatStr) {
		if (dateStr == null || "".equals(dateStr)) {
			return null;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);
		try {
			return dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns null for null, empty or unparseable input; a parse error is only printed.
		return null;
	}

	public static Long getTimeBetween(String start, String end, String formatStr) {
		// Both strings use the same pattern; for example, "10:00:00" to "10:01:30" with TIME gives
		// 90000.
		return getTimeBetween(getDate(start, formatStr), getDate(end, formatStr));
	}

	public static Long getTimeBetween(Date start, Date end) {
		// A missing or unparseable date gives 0, the same result as two equal instants.
		if (start == null || end == null) return 0L;
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTime(start);
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(end);
		// The result is end minus start, so it is negative when end comes first.
		return calEnd.getTime().getTime() - calBegin.getTime().getTime();
	}
}
