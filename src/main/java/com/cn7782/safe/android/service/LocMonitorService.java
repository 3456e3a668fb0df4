/*
 * Keeps a wakeup alarm that broadcasts the "repeating" action to RecordLocReceiver every ten
 * minutes while this service runs. It also mirrors that state in BaseApplication's
 * isLocMonitorServicesOn flag. onStart schedules the alarm and sets the flag; onDestroy cancels it
 * and clears the flag.
 */
package com.cn7782.safe.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.receiver.RecordLocReceiver;

public class LocMonitorService extends Service {
	private static final String TAG = "locmonitorservice";
	private AlarmManager am = null;

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "LocMonitorService call onStart()");

		// Component, action and request code 0 must match the intent built in onDestroy, or cancel
		// would not find this alarm.
		Intent sIntent = new Intent(LocMonitorService.this,RecordLocReceiver.class);
		sIntent.setAction("repeating");
		PendingIntent sender = PendingIntent.getBroadcast(LocMonitorService.this,0, sIntent, 0);
		// The first broadcast fires at once; elapsed-realtime time keeps counting while the device
		// sleeps.
		long firstime = SystemClock.elapsedRealtime();
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 10分钟一个周期，不停的发送广播
		int time = 1000*60*10;
		// Rescheduling with an equal PendingIntent replaces the earlier alarm, so repeated starts
		// leave a single ten-minute alarm.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, time,sender);
		
		super.onStart(sIntent, startId);
		
		BaseApplication.getInstance().isLocMonitorServicesOn = true;
		
	}

	@Override
	public void onDestroy() {
		// 删除service需要接触闹钟广播
		Log.i(TAG, "LocMonitorService call onDestroy()");
		// Rebuilt identically to onStart so the PendingIntent matches the scheduled one.
		Intent sIntent = new Intent(LocMonitorService.this,RecordLocReceiver.class);
		sIntent.setAction("repeating");
		
		
		PendingIntent sender = PendingIntent.getBroadcast(LocMonitorService.this,
				0, sIntent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarm.cancel(sender);
		BaseApplication.getInstance().isLocMonitorServicesOn = false;
		super.onDestroy();// 不能遗漏

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
