/*
 * Sends debug and error messages through trace, which writes to logcat only when BuildConfig.DEBUG
 * is true.
 */
package com.cn7782.safe.android.util.log;

import android.util.Log;

import com.cn7782.safe.android.BuildConfig;

/**
 * 日志工具(只在调试模式下输出)
 * 
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		trace(Log.DEBUG, tag, msg);
	}

	public static void e(String tag, String msg) {
		trace(Log.ERROR, tag, msg);
	}

	/**
	 * 按级别输出日志
	 * 
	 * @param priority
	 *            Log.DEBUG(3)、Log.ERROR(6) 等
	 */
	public static void trace(int priority, String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null", because Log.println does
			// not accept a null message.
			Log.println(priority, tag, String.valueOf(msg));
		}
	}
}
