/*
 * Converts short month-day-time strings, assumed to be in the current year, to epoch milliseconds
 * and checks whether they lie in the past.
 */
package com.kf.main.utils;

import android.text.TextUtils;

import com.kf.main.utils.component.log.COLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static boolean isBygone(String dateString) {
		return getTimeByDateString(dateString) < System.currentTimeMillis();
	}

	public static long getTimeByDateString(String dateString) {

		if (TextUtils.isEmpty(dateString)) {
			// Empty input counts as now.
			return System.currentTimeMillis();
		}
		Calendar calendar = Calendar.getInstance();
		// The input carries no year, so the current one is prepended, for example MM月dd日 HH:mm
		// becomes yyyy年MM月dd日 HH:mm.
		String time = calendar.get(Calendar.YEAR) + "年" + dateString;
		System.out.println("time = " + time);
		DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			// Second attempt for input written as MM-dd HH:mm.
			sdf = new SimpleDateFormat("yyyy年MM-dd HH:mm");
			try {
				date = sdf.parse(time);
				
			} catch (ParseException e1) {
			}
		}

		// Input matching neither pattern is also treated as now.
		if (date == null) {
			COLog.d("无法解析日期:dateString=" + dateString);
			return System.currentTimeMillis();
		} else {
			COLog.d("解析出来的日期为"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
		}

		return date.getTime();
	}
}
