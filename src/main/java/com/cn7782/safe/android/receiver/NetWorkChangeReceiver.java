/*
 * On each broadcast, this starts the offline message service for a stored user when an active
 * network exists. It does the same, independently, when the system returns a mobile NetworkInfo
 * object.
 */
package com.cn7782.safe.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cn7782.safe.android.activity.voice.service.OffLineServiceManager;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;

public class NetWorkChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "networkchangereceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Only whether this object exists is tested later, not whether the mobile network is
		// connected.
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null active network means there is no default connection, so this block is skipped
		// while offline.
		if (activeNetInfo != null) {
			LogUtil.d(TAG, "===========");
			//开启相关的服务
			if(!TextUtils.isEmpty(SharePreferenceUtil.getMyUser_Id(context))){
				OffLineServiceManager offlineServiceManager = new OffLineServiceManager(context);
				offlineServiceManager.startService();
				Log.d(TAG, "----网络状态变化-开启离线消息的service----");
			}
		}
		// This is checked separately from the block above, so when both objects are non-null,
		// startService runs twice, each time on a new OffLineServiceManager.
		if (mobNetInfo != null) {
			LogUtil.d(TAG, "===========");
			//开启相关的服务
			if(!TextUtils.isEmpty(SharePreferenceUtil.getMyUser_Id(context))){
				OffLineServiceManager offlineServiceManager = new OffLineServiceManager(context);
				offlineServiceManager.startService();
				Log.d(TAG, "----网络状态变化-开启离线消息的service----");
			}
		}
	}
}
