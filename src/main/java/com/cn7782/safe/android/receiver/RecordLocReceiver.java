/*
 * On any broadcast, this asks the application to request a location fix, but only while the stored
 * location-upload flag is true; otherwise it does nothing.
 */
package com.cn7782.safe.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.util.SharePreferenceUtil;

public class RecordLocReceiver extends BroadcastReceiver {
	private static final String TAG = "recordlocreceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "RecordLocReceiver onReceive");
		if (SharePreferenceUtil.getLocUploadFlag(context) == true) {
			BaseApplication.getInstance().requestLocationInfo();
		}
	}
}
