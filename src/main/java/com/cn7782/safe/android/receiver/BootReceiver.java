/*
 * When a user id is stored, this starts the location monitoring service if location upload is
 * enabled, starts the offline message service, and reschedules the start and end attendance
 * reminders from stored times. No intent action is checked, so every broadcast delivered here runs
 * the same steps.
 */
package com.cn7782.safe.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.activity.voice.service.OffLineServiceManager;
import com.cn7782.safe.android.constrant.GlobalConstant;
import com.cn7782.safe.android.service.LocMonitorService;
import com.cn7782.safe.android.util.AlarmSetUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;

/**
 * @ClassName: BootReceiver
 * @Description: 开机广播接受者
 * 
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SharePreferenceUtil.getMyUser_Id(context).equals("")) {
			if (SharePreferenceUtil.getLocUploadFlag(context) == true) {
				Intent lmservice = new Intent(context, LocMonitorService.class);
				context.startService(lmservice);
				Log.d("coder", "开机定位启动");
			}
			OffLineServiceManager offlineServiceManager = new OffLineServiceManager(context);
			offlineServiceManager.startService();
			
			BaseApplication.getInstance();
			// The stored value must be a decimal long, because it goes straight to Long.parseLong;
			// an empty value skips rescheduling.
			String starttime = BaseApplication.preferences.getString("kq_start_time", "");
			if(!TextUtils.isEmpty(starttime)){
				// 取消提醒
				AlarmSetUtil.cancelLocalNotification(context, GlobalConstant.KQ_START_ALERM_ID);
				// 重新设置提醒
				AlarmSetUtil.setAlarmTime(context, Long.parseLong(starttime), GlobalConstant.KQ_START_ALERM_ID,"上班考勤时间到了");
			}
			BaseApplication.getInstance();
			// The same cancel-then-set steps run for the end reminder under its own alarm id, so
			// each reminder replaces only its own earlier alarm.
			String endtime = BaseApplication.preferences.getString("kq_end_time", "");
			if(!TextUtils.isEmpty(endtime)){
				// 取消提醒
				AlarmSetUtil.cancelLocalNotification(context, GlobalConstant.KQ_END_ALERM_ID);
				// 重新设置提醒
				AlarmSetUtil.setAlarmTime(context, Long.parseLong(endtime), GlobalConstant.KQ_END_ALERM_ID,"下班考勤时间到了");
			}
			
		}
		
	}

}
