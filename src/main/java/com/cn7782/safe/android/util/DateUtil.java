package com.cn7782.safe.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 *
 */
public class DateUtil {
	/**
	 * 将一个 Date 对象转化为一个日历。
	 * @param date 待转化的Date对象
	 * @return 一个日历对象，日期初始化为Date对象的日期
	 */
	public static Calendar dateConvertToCalendar(Date date) {	
		// Uses the default time zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);    //设置为给定日期
		return calendar;
	}
	
	/**
	 * 通过日历初始化一个时间
	 * @param calendar 一个日历对象
	 * @return  一个重新初始化的时间
	 */
	public static Date calendarConvertToDate(Calendar calendar) {
		Date date = new Date(calendar.getTimeInMillis());
		return date;
	}
	
	/**
	 * 通过毫秒数取得一个时间
	 * @param milliseconds 一个毫秒数，表示从 1970 年 1 月 1 日 00:00:00.000 GMT 
	 *                                                              到该日期表示时间毫秒数。
	 * @return 返回通过毫秒的表示时间
	 */
	public static Date getDateFromMilliseconds(long milliseconds) {
		Date date = new Date(milliseconds);
		return date;
	}
	
	/**
	 * 获取一个日历，该日历通过一个毫秒数进行初始化
	 * @param milliseconds 毫秒数数，表示从 1970 年 1 月 1 日 00:00:00.000 GMT 
	 *                                                              到该日期表示时间毫秒数。
	 * @return 返回一个日历，该日历通过一个毫秒数进行初始化
	 */
	public static Calendar getCalendarFromMilliseconds(long milliseconds) {
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTimeInMillis(milliseconds);
		return calendar;
	}

	/**
	 * 获取一条时间线。即一个时间到当前时间已过时间。
	 * @param date 一个时间
	 * @return 格式为(1年前、2天前、3小时前、4分前） 格式模板
	 */
	public static String getShortTime(Date date) {
		String shortstring = null;
		// deltime is in whole seconds. A future date gives a negative value and shows "1秒前". A
		// null date returns null.
		long now = Calendar.getInstance().getTimeInMillis();
		if(date != null){
			long deltime = (now - date.getTime()) / 1000;
			
			// Thresholds are strict, so exactly 3600 s shows "60分前". 90000 s shows "1天前".
			if (deltime > 31536000) { //365 * 24 * 60 * 60
				shortstring = (int)(deltime / 31536000) + "年前";
			} else if (deltime > 86400) { // 24*60*60
				shortstring = (int)(deltime / 86400) + "天前";
			} else if (deltime > 3600){ // 60*60
				shortstring = (int)(deltime / 3600) + "小时前";
			} else if (deltime > 60){ // 60
				shortstring = (int)(deltime / 60) + "分前";
			} else if (deltime > 1) {
				shortstring = deltime + "秒前";
			} else {
				shortstring = "1秒前";
			}
		}
		return shortstring;
	}
	
	/**
	 * 转换字符串为相应格式  DateUtil.getDateFromPattern(DateFormatPattern.ORIGINFORMAT)
	 * @param pattern 格式字符串，例如：yyyy-MM-dd HH:mm:ss。
	 * @return 一个时间，格式有 {yyyy-MM-dd HH:mm:ss} 确定
	 */
	public static Date getDateFromPattern(String pattern) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		Date date = null;
		// Returns null when parsing fails; the exception is only printed.
		try {
			date = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	
	/**
	 * 按照指定格式格式化时间
	 */
	public static String formartDate(String pattern,Date date){
		// Formats in the default time zone and locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}
}
