/*
 * The three entry points share one parser and differ only in the pattern.
 */
package com.kf.main.utils.component.cosqlite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the text of TIMESTAMP, DATE and TIME columns; null for an empty or unreadable value.
 */
public class DateTimeUtil {

	public static Date parse(String value) {
		return parse(value, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date parseDate(String value) {
		return parse(value, "yyyy-MM-dd");
	}

	public static Date parseTime(String value) {
		return parse(value, "HH:mm:ss");
	}

	/**
	 * A new SimpleDateFormat is made per call because the class isn't thread-safe; it is lenient
	 * and uses the default time zone, and parse ignores text after the pattern, so parseDate of a
	 * full timestamp keeps only the day.
	 */
	private static Date parse(String value, String pattern) {
		if (value == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
