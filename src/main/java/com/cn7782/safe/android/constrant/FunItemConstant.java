/*
 * Integer tags for feature items. Values run from 2 to 13 with 1 and 7 unused, and each tag is
 * distinct.
 */
package com.cn7782.safe.android.constrant;

public interface FunItemConstant {

	public static final int TAG_KQ = 2;

	public static final int TAG_REPORT = 3;

	public static final int TAG_NOTICE = 4;

	public static final int TAG_XJ = 5;

	public static final int TAG_APPR = 6;

	public static final int TAG_QJ = 9;

	public static final int TAG_FX = 8;

	public static final int TAG_BX = 10;

	public static final int TAG_TASK = 11;

	public static final int TAG_CUSTOMER = 12;

	public static final int TAG_DISCUSS = 13;

}
