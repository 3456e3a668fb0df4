/*
 * Shows a short toast from plain text or a string resource id; each call must run on a thread that
 * has a Looper.
 */
package com.cn7782.safe.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 * 
 */
public class ToastUtil {

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
