/*
 * Holds only a log tag constant; the class declares no methods.
 */
package com.cn7782.safe.android.util;

public class LayoutConvertDrawableUtil {
	private static final String TAG = "layoutconvertdrawableutil";
}
