/*
 * Gathers app-wide constants: broadcast action names, request and result codes, fall-down values,
 * attendance alarm ids, cache and notification intervals, and a list of cache file names.
 */
package com.cn7782.safe.android.constrant;

import java.util.ArrayList;
import java.util.List;

public class GlobalConstant {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	// Receiver Action
	public static final String MY_LOCATION_RECEIVER = "com.cn7782.safe.android.mylocation";

	/**
	 * Request codes 105 and 106 stay apart from the result codes 1000 to 1003 below, so one
	 * handler can tell them apart.
	 */
	public static final int REQUEST_CODE_FROM_FUNC_CONFIG = 105;

	public static final int REQUEST_CODE_FROM_SOS = 106;

	public static final int ROUNDSPOI_DISTANCE = 3000;

	public static final String KEEPALIVE_ACTION = "com.cn7782.safe.android.keepalive.action";

	public static final String ALARMRECEIVER_ACTION = "com.cn7782.safe.android.alarmeceiver.action";

	public static final int RESULT_LOAD_IMAGE = 1000;

	public static final int RESULT_CAPTURE_IMAGE = 1001;

	public static final int RESULT_FINISH_UPLOAD = 1002;

	public static final int RESULT_LOAD_IMAGE_FROM_LOCAL = 1003;

	// 摔倒提示消息框
	public static final int FALL_DOWN_NOTIFICATION_ID = 100;

	// 摔倒提示消息
	public static final int FALLDOWN_MSG_WHAT = 101;

	public static final int FALLDOWN_COUNT = 10;

	/**
	 * Standard gravity, in metres per second squared.
	 */
	public static final float G_VALUE = 9.81f;

	// 考勤开始闹铃ID
	public static int KQ_START_ALERM_ID = 1;

	// 考勤结束闹铃ID
	public static int KQ_END_ALERM_ID = 2;
	
	// 图片缓存 限制缓存时间
	// 每三天清除图片缓存
	public static final long CLEARCACHE_INVERAL = 3 * 24 * 60 * 60 * 1000;

	// 读取超时时间
	// 三天
	public static final long READTIMEOUT = 3 * 24 * 60 * 60 * 1000;
	
	/**
	 * Returns a new mutable list of five names on each call. The suffixes repeat the
	 * EventTypeConstants codes T_CHECK_ATTENDANCE, T_REPORT, T_CHECK and T_NOTICE, plus an "all"
	 * entry.
	 */
	public static List<String> getAllCacheFileNames(){
		List<String> allFileCacheNames = new ArrayList<String>();
		allFileCacheNames.add("type_cache_file_name_all");
		allFileCacheNames.add("type_cache_file_name_T_CHECK_ATTENDANCE");
		allFileCacheNames.add("type_cache_file_name_T_REPORT");
		allFileCacheNames.add("type_cache_file_name_T_CHECK");
		allFileCacheNames.add("type_cache_file_name_T_NOTICE");
		return allFileCacheNames;
	}
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The int product fits before widening to long.
	 */
	public static final long NOTIFICATION_INVERAL = 24 * 60 * 60 * 1000;
}
