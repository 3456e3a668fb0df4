/*
 * Sends one Umeng analytics event per call, tagging the given function name with the saved company
 * name, app version and current local time.
 */
package com.cn7782.safe.android.util;

import android.content.Context;

import com.cn7782.safe.android.util.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Umeng事件统计上报
 *
 */
public class UmengEventReportUtil {
	
	public static void reportEvent(final Context context,String funName){
		LogUtil.d("coder", "----reportEvent---funName:-" + funName);
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("funName", funName);
		// Empty when no company name has been saved.
		map.put("companyName", SharePreferenceUtil.getMy_User_Company(context));
		map.put("app_version", SysUtil.getVerName(context));
		// Minute precision, in the device's default time zone and locale.
		map.put("use_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		// Every call uses the event id fun_analytics; the funName attribute tells features apart.
		MobclickAgent.onEvent(context, "fun_analytics", map);
	}
}
