/*
 * Schedules and cancels daily broadcast alarms, one per alarmId, on a fixed action. setAlarmTime
 * keeps only the time of day from the given millis and works out the delay to its next occurrence.
 * It then fires the alarm then and every 24 hours after. cancelLocalNotification rebuilds a
 * matching PendingIntent to remove it.
 */
package com.cn7782.safe.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cn7782.safe.android.util.log.LogUtil;

import java.util.Calendar;

public class AlarmSetUtil {
	private static final String TAG = "alarmsetutil";

	public static void setAlarmTime(Context context, long timeInMillis,
			int alarmId, String title) {
		long nowTime = System.currentTimeMillis();
		Calendar setCalendar = Calendar.getInstance();
		setCalendar.setTimeInMillis(timeInMillis);
		// Overwriting the date fields with today's keeps only hour, minute, second and millis; any
		// date at 08:30 becomes today 08:30.
		setCalendar.set(Calendar.YEAR,
				java.util.Calendar.getInstance().get(Calendar.YEAR));
		setCalendar.set(Calendar.MONTH,
				java.util.Calendar.getInstance().get(Calendar.MONTH));
		setCalendar.set(Calendar.DAY_OF_MONTH,
				java.util.Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		long setTime = setCalendar.getTimeInMillis();
		LogUtil.d(TAG, "kqtime:"
				+ DateUtil.formartDate("yyyy-MM-dd HH:mm:ss",
						DateUtil.getDateFromMilliseconds(setTime)));
		long nexttimeInMillis = 0;
		if (nowTime > setTime) {
			Log.d(TAG, "设置的时间在当前时间之前  往后推一天");
			// Example: now 09:00, target 08:30, gap 1800000 ms, so delay is 86400000 − 1800000 =
			// 84600000 ms, landing at 08:30 tomorrow.
			nexttimeInMillis = 86400000l - (nowTime - setTime);
		} else if (nowTime == setTime) {
			nexttimeInMillis = 24 * 60 * 60 * 1000;
			Log.d(TAG, "设置的时间相同  往后推一天");
		} else {
			Log.d(TAG, "设置的时间在当前时间之后  直接算");
			nexttimeInMillis = setTime - nowTime;
		}
		long reusltNextTime = System.currentTimeMillis() + nexttimeInMillis;
		LogUtil.d(TAG, "nexttimeInMillis:" + nexttimeInMillis);
		LogUtil.d(TAG, "reusltNextTime:" + reusltNextTime);
		// Used only for the log line; 84600000 ms gives 23 hours and 30 minutes.
		int hour = (int) (nexttimeInMillis / (60 * 60 * 1000));
		int min = (int) ((nexttimeInMillis % (60 * 60 * 1000)) / (60 * 1000));
		LogUtil.e(TAG, new StringBuilder().append("------").append(hour)
				.append("小时").append(min).append("分钟").append("之后提醒-----")
				.toString());
		AlarmManager am;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); // 得到AlarmManager对象

		Intent intent = new Intent("com.cn7782.safe.android.alarmeceiver.action"); // 创建Intent对象
		intent.putExtra("title", title);
		// alarmId is the request code, so each id keeps a separate alarm, and FLAG_CANCEL_CURRENT
		// replaces the old PendingIntent so the new title extra is delivered.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmId,
				intent, PendingIntent.FLAG_CANCEL_CURRENT); // 创建PendingInent对象sender
		long interval = 24 * 60 * 60 * 1000;

		am.setRepeating(AlarmManager.RTC_WAKEUP, reusltNextTime, interval,
				sender);

	}

	public static void cancelLocalNotification(Context context, int alarmId) {
		Intent intent = new Intent(
				"com.cn7782.safe.android.alarmeceiver.action"); // 创建Intent对象
		LogUtil.d(TAG, "======取消闹钟=======");

		// Extras are ignored when matching PendingIntents, so this intent without a title still
		// matches the one set with the same action and alarmId.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmId,
				intent, 0); // 创建PendingInent对象sender
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);

	}

}
