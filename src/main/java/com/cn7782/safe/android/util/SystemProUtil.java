/*
 * Delegates to SysUtil.getVerName for the version name, which is empty if the lookup fails.
 */
package com.cn7782.safe.android.util;

import android.content.Context;

/**
 * 应用属性
 * 
 */
public class SystemProUtil {

	/**
	 * 版本名称
	 */
	public static String getVersionName(Context context) {
		return SysUtil.getVerName(context);
	}
}
