/*
 * Starts background services once each time the application's isNeedToStartServices flag is set.
 * On the first broadcast after the flag becomes true, and only when a user id is stored, it starts
 * LocMonitorService if that service is not marked running, and then starts the offline message
 * service.
 */
package com.cn7782.safe.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.activity.voice.service.OffLineServiceManager;
import com.cn7782.safe.android.service.LocMonitorService;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;

public class ScreenUnlockReceiver extends BroadcastReceiver {
	private static final String TAG = "screenunlockreceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "ScreenUnlockReceiver onReceive");
		if (BaseApplication.getInstance().isNeedToStartServices) {
			LogUtil.d(TAG, "gonna open services");
			// The flag is cleared before the user check, so a broadcast that arrives with no
			// stored user still uses it up, and later broadcasts do nothing until it is set again.
			BaseApplication.getInstance().isNeedToStartServices = false;
			
			if (!SharePreferenceUtil.getMyUser_Id(context).equals("")) {
				if (BaseApplication.getInstance().isLocMonitorServicesOn == false) {
					Intent lmservice = new Intent(context, LocMonitorService.class);
					context.startService(lmservice);
					LogUtil.d(TAG, "-------锁屏-------开启定位启动-----");
				}
				OffLineServiceManager offlineServiceManager = new OffLineServiceManager(
						context);
				offlineServiceManager.startService();
				Log.d(TAG, "----锁屏-开启离线消息的service----");
			}
		}
	}
}
