/*
 * Gathers device and app facts (a device identifier, the app's version name, the brand and the
 * Android release) and provides a helper that registers broadcast receivers with the not-exported
 * flag where the platform supports it.
 */
package com.cn7782.safe.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 系统信息
 * 
 */
public class SysUtil {

	/**
	 * 设备唯一标识: IMEI,取不到时用 ANDROID_ID
	 */
	public static String getUniqueId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId may throw SecurityException or return null; in either case control
				// falls through to ANDROID_ID.
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// 新系统不允许普通应用读取 IMEI
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// Returns an empty string when neither source yields a value, so callers never get null.
		return id == null ? "" : id;
	}

	/**
	 * 注册只收本应用广播的接收器: Android 13 起运行时注册的接收器要声明是否导出, NOT_EXPORTED 让别的应用发不进来
	 */
	public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// API 33 and later get the explicit not-exported flag; earlier releases use the plain
		// two-argument registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 版本名称
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty version string instead of an exception.
			return "";
		}
	}

	/**
	 * 手机品牌
	 */
	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	/**
	 * 系统版本号
	 */
	public static String getAndroidVersionNumber() {
		return Build.VERSION.RELEASE;
	}
}
