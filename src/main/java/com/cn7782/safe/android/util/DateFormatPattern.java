/*
 * Holds SimpleDateFormat patterns as interface constants, which are implicitly public static
 * final. The Chinese patterns put literal 年, 月 and 日 between fields, and E adds the weekday name.
 */
package com.cn7782.safe.android.util;

public interface DateFormatPattern {
	
	/**
	 * 日期格式（用斜线分隔）
	 */
	String YMD_OBLIQUE = "yyyy/MM/dd";
	
	/**
	 * 日期格式（中文表示）
	 */
	String ORIGINFORMAT = "yyyy年MM月dd日 HH:mm:ss";
	
	/**
	 * 日期格式（中文表示带星期）
	 */
	String ORIGINFORMAT_WEEK = "yyyy年MM月dd日 HH:mm:ss E";
	
	/**
	 * 日期格式(中文表示不带年份)
	 */
	String MD_ORIGINFORMAT = "MM月dd日";
	
	/**
	 * 日期格式(年月日与时分秒横线连接)
	 */
	String YMDHMS_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 日期格式( 年月日)
	 */
	String YYYMMDD_FORMAT = "yyyy-MM-dd";
	/**
	 * 日期格式( 年月日时分，斜线分隔)
	 */
	String YMD_OBLIQUE_HS = "yyyy/MM/dd HH:mm";
	/**
	 * 日期格式( 月日时分，斜线分隔)
	 */
	String MD_OBLIQUE_HS = "MM/dd HH:mm";
	
	/**
	 * 日期格式( 月日时分，横线分隔)
	 */
	String MDHS_FORMAT = "MM-dd HH:mm";
}
