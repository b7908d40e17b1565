/*
 * Turns epoch-millisecond times into text in the device's default time zone, either with a
 * SimpleDateFormat pattern or as a relative label. convertForTimeMillis chooses the label from the
 * elapsed time and, through isSameDayOfMillis, from the calendar day.
 */
package com.peldenix.teacher.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具, all times are milliseconds since 1970
 */
public class TimeUtils {

	/** 默认格式 */
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 按格式转换时间
	 */
	public static String convertDataForTimeMillis(String pattern, long timeMillis) {
		// A new formatter for each call means no mutable formatter is shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
	}

	/**
	 * 按默认格式(yyyy-MM-dd HH:mm)转换时间
	 */
	public static String convertDataForTimeMillis(long timeMillis) {
		return convertDataForTimeMillis(DEFAULT_PATTERN, timeMillis);
	}

	/**
	 * 相对时间：刚刚, x分钟前, x小时前, 昨天 HH:mm, 更早显示日期
	 */
	public static String convertForTimeMillis(long timeMillis) {
		long now = System.currentTimeMillis();
		long diff = now - timeMillis;
		// A future time gives a negative diff and lands here as 刚刚. Integer division truncates: a
		// diff of 150000 ms gives 2分钟前, and 3 h 30 min earlier on the same day gives 3小时前.
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (isSameDayOfMillis(now, timeMillis)) {
			return diff / HOUR + "小时前";
		} else if (isSameDayOfMillis(now - DAY, timeMillis)) {
			return "昨天 " + convertDataForTimeMillis("HH:mm", timeMillis);
		}
		return convertDataForTimeMillis("yyyy-MM-dd", timeMillis);
	}

	/**
	 * 两个时间是否在同一天
	 */
	public static boolean isSameDayOfMillis(long firstMillis, long secondMillis) {
		// Calendar.getInstance uses the default zone, so "same day" means the same year and
		// day-of-year on the local calendar.
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(firstMillis);
		Calendar second = Calendar.getInstance();
		second.setTimeInMillis(secondMillis);
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}
}
