/*
 * Converts dip to pixels using the screen density, rounding by adding 0.5: 10 dip at density 1.5
 * gives 15.
 */
package com.cn7782.safe.android.util;

import android.content.Context;

/**
 * dip 与 px 换算
 * 
 */
public class DipPxUtil {

	public static int dipToPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
