/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.cn7782.safe.android;

/**
 * 注册文件类
 */
public final class Manifest
{
	 public static final class permission {
		public static final String JPUSH_MESSAGE = "com.cn7782.safe.android.permission.JPUSH_MESSAGE";
	 }
}
