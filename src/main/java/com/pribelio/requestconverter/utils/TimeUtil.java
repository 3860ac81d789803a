/*
 * Formats, parses and shifts epoch-millisecond times in the default time zone, using Android's
 * locale-aware formatters and fixed English-locale patterns. getDateString renders a time as
 * year-month-day-hour text, getFormatTime parses it back to get local midnight of that day, and
 * cleatDay builds on getFormatTime. Parse failures never throw; they fall back to the input time,
 * null or zero.
 */
package com.pribelio.requestconverter.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static final int MONTH_NUM = 12;
	private static final long ONE_HOUR = 60 * 60 * 1000;
	private static final long ONE_DAY = ONE_HOUR * 24;
	private static final String ZH_DATE_FORMAT = "MMMd日";
    private static final String TAG = "TimeUtil";
    public static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String WEEK_DAY_MONTH_DAY = "EEEMMMd";
    private static final String WEEK = "E";

	public static String getChineseDateInfo(Calendar cal, Context ctx) {
        // The weekday comes first, then two spaces, then the localized month and day with the
        // literal 日 after the day number.
        String monthDay = (String) DateFormat.format(ZH_DATE_FORMAT, cal);
        String dayDate = (String) DateFormat.format(WEEK,cal);
        return dayDate + "  " + monthDay;
    }

	public static String getFormatYMDate(Context ctx, long time) {
		return DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY);
	}
	
	public static String getFormatHMDate(Context context, long time,
			boolean use12Hour) {
		int fmt = DateUtils.FORMAT_SHOW_TIME;
		if (use12Hour) {
			// Adding FORMAT_12HOUR forces a 12-hour clock; without it the system's 12/24-hour
			// setting decides.
			fmt = DateUtils.FORMAT_12HOUR | fmt;
		}

		return DateUtils.formatDateTime(context, time, fmt);
	}

	public static String getFormatMDDate(Context context, long time) {
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE);
	}

	public static String getDateString(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Calendar.MONTH is zero-based, so one is added and January prints as "01"; the hour is
		// 24-hour, so 3 pm prints as "15".
		return String.format(Locale.ENGLISH, "%04d-%02d-%02d-%02d",
				cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY));
	}

    public static String getDateStringWithoutHour(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
                cal.get(Calendar.DAY_OF_MONTH));
    }
	
	public static long getFormatTime(long time) {
		// Any failure is swallowed and the original time is returned unchanged.
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			// The pattern stops at the day and parse(String) ignores the trailing "-HH" text, so
			// the result is midnight of that local day.
			Date date = dateFormat.parse(getDateString(time));
			cal.setTime(date);
			time = cal.getTimeInMillis();
		} catch (Exception e) {
		}
		return time;
	}

    public static String getFullFormatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FULL_FORMAT, Locale.ENGLISH);
        return simpleDateFormat.format(new Date(time));
    }

	/**
	 * 清除小时数据
	 */
	public static long cleatHour(long time) {
		Calendar cal = Calendar.getInstance();
		// Integer division truncates to a whole hour since the epoch; the next line then zeroes
		// the local hour of day.
		cal.setTimeInMillis((time / ONE_HOUR)* ONE_HOUR);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		return cal.getTimeInMillis();
	}
	
	public static long cleatDay(long time, int type) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// type is a Calendar field set to 1; with DAY_OF_MONTH a mid-month time moves to the first
		// of the month, and getFormatTime then drops the time of day.
		cal.set(type, 1);
		return getFormatTime(cal.getTimeInMillis());
	}

    public static long getTimeOfOffset(long begin, int offsetDay) {
        return getTimeOfOffset(new Date(begin), offsetDay);
    }

    public static long getMonthOfOffset(long begin, int offsetMonth) {
        return getMonthOfOffset(new Date(begin), offsetMonth);
    }

    /**
     * 返回指定时间begin，偏移offsetDay天数的时间。
     *
     * @param begin     比较的时间
     * @param offsetDay 天数偏移量 负数表示往前,正数表示往后
     */
    public static long getTimeOfOffset(Date begin,int offsetDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(begin);
        // Calendar.add rolls over month and year, so -1 on the first of a month gives the last day
        // of the previous month, keeping the time of day.
        cal.add(Calendar.DAY_OF_MONTH, offsetDay);
        return cal.getTime().getTime();
    }

    public static long getMonthOfOffset(Date begin,int offsetMonth) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(begin);
        // The day is clamped when the target month is shorter, e.g. January 31 plus 1 month gives
        // the last day of February.
        cal.add(Calendar.MONTH, offsetMonth);
        return cal.getTime().getTime();
    }

    public static String getDateFormat() {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(),WEEK_DAY_MONTH_DAY);
    }

    public static long stringToLong(String strTime,
									String formatType) {
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		// A parse failure yields 0, which callers cannot tell apart from a real epoch timestamp.
		if (date == null) {
			return 0;
		} else {
			return dateToLong(date); // date类型转成long类型
		}
	}

	public static long dateToLong(Date date) {
		return date.getTime();
	}

    public static Date stringToDate(String strTime, String formatType) {
        // The English locale keeps month and weekday names fixed whatever the device language; a
        // ParseException is printed and null returned.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType, Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
