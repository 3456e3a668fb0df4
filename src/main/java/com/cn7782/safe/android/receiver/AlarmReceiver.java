/*
 * Handles one specific alarm broadcast action. It opens EventKQAddActivity and plays a bundled
 * sound when today is one of the stored repeat weekdays and the user has not yet made the matching
 * attendance punch today. The weekdays come from the comma-separated "kq_repeat" preference, and
 * the punch check reads the stored begin and end punch times in milliseconds.
 */
package com.cn7782.safe.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.event.EventKQAddActivity;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.io.IOException;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored; if a title extra is present, it replaces the default text.
		if ("com.cn7782.safe.android.alarmeceiver.action".equals(intent
				.getAction())) {
			String title = "健康提醒时间到啦";
			if (intent.hasExtra("title"))
				title = intent.getStringExtra("title");
			notification(context, title);
		}
	}

	/**
	 * @Title: notification
	 * @Description: 开启闹铃
	 * @return void
	 */
	private void notification(Context context, String lable) {
		BaseApplication.getInstance();
		String reptertimes = BaseApplication.preferences.getString("kq_repeat", "");
		// An empty preference splits into a single empty string, which matches no weekday code, so
		// no alarm fires.
		String[] rept = reptertimes.split(",");
		// Maps Calendar.DAY_OF_WEEK minus one to the stored weekday code: Sunday (1) becomes index
		// 0 and "7", Monday (2) becomes index 1 and "1", and Saturday (7) becomes index 6 and "6".
		String[] weeks = new String[] { "7", "1", "2", "3", "4", "5", "6" };
		Calendar now = Calendar.getInstance();
		int wday = now.get(Calendar.DAY_OF_WEEK)-1;
		String w = weeks[wday];
		for (int i = 0; i < rept.length; i++) {
			if (rept[i].equals(w)) {
				LogUtil.e("coder", "--- 数组里含有今天-notificate--");
				// 获取当时打卡的时间
				boolean isNeedAlarm = true;
				// When no user id is stored, this leaves the whole method, not just this loop
				// pass.
				if(TextUtils.isEmpty(SharePreferenceUtil.getMyUser_Id(context))){
					return ;
				}
				Calendar nowCalendar = Calendar.getInstance();
				// Hours 7 through 12 check the begin punch, and every other hour, including 0 to
				// 6, checks the end punch; for example, at 09:30 the hour is 9, so
				// daka_bengin_time is read.
				if (nowCalendar.get(Calendar.HOUR_OF_DAY) >6 && nowCalendar.get(Calendar.HOUR_OF_DAY)
						<= 12) {
					Calendar bc = Calendar.getInstance();
					bc.setTimeInMillis(SharePreferenceUtil.getSharePrefernceLong(context,
							"daka_bengin_time"));
	
					// Only the day of the year is compared, so a punch stored at any time on the
					// same calendar day stops the alarm.
					if (nowCalendar.get(Calendar.DAY_OF_YEAR)
							- bc.get(Calendar.DAY_OF_YEAR)==0) {
						LogUtil.e("coder", "--- 打了上班卡--");
						isNeedAlarm = false;
					}
				} else {
					Calendar ec = Calendar.getInstance();
					ec.setTimeInMillis(SharePreferenceUtil.getSharePrefernceLong(context,
							"daka_end_time"));
					
					if (nowCalendar.get(Calendar.DAY_OF_YEAR)
							- ec.get(Calendar.DAY_OF_YEAR) == 0) {
						LogUtil.e("coder", "--- 今天打了下班卡--");
						isNeedAlarm = false;
					}
				}
				if (isNeedAlarm) {
					Intent intents = new Intent(context, EventKQAddActivity.class);
					// This flag is needed because the activity is started from a receiver's
					// context, which is not an activity.
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intents);
					final MediaPlayer mPlayer = new MediaPlayer();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.tip_voice);

					try {
						try {
							mPlayer.setDataSource(afd.getFileDescriptor(),
									afd.getStartOffset(), afd.getLength());
						} finally {
							// The descriptor is closed right after setDataSource, whether or not
							// that call succeeded, because the player may be given a descriptor
							// that is closed once the call returns.
							afd.close();
						}
						// The player is released once playback ends; each failure path below
						// releases it instead.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mPlayer.prepare();
						mPlayer.start();
					} catch (IllegalArgumentException e) {
						mPlayer.release();
						e.printStackTrace();
					} catch (IllegalStateException e) {
						mPlayer.release();
						e.printStackTrace();
					} catch (IOException e) {
						mPlayer.release();
						e.printStackTrace();
					}
				}
			}
		}

	}

}
