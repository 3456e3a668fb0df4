/*
 * Formats the current moment in the device's default time zone. A new SimpleDateFormat is made on
 * each call because that class is not thread-safe.
 */
package com.cn7782.safe.android.activity.voice.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息时间
 */
public class TimeRender {

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
}
