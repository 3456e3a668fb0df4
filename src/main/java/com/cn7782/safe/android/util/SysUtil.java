package com.cn7782.safe.android.util;

import android.content.Context;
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
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// 新系统不允许普通应用读取 IMEI
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * 版本名称
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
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
