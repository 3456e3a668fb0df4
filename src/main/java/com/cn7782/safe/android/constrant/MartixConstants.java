/*
 * Screen-size codes 1 to 14, one per width-by-height resolution. WITDH and HEIGTH are mutable and
 * stay 0 until something assigns them.
 */
package com.cn7782.safe.android.constrant;

public class MartixConstants {

	public static int WITDH;

	public static int HEIGTH;

	public static final int WH_320X480 = 1;

	public static final int WH_480X640 = 2;

	public static final int WH_480X800 = 3;

	public static final int WH_480X854 = 4;

	public static final int WH_540X960 = 5;

	public static final int WH_640X960 = 6;

	public static final int WH_720X1280 = 7;

	public static final int WH_800X1280 = 8;

	public static final int WH_768X1024 = 9;

	public static final int WH_768X1366 = 10;

	public static final int WH_720X1184 = 11;

	/**
	 * Codes follow declaration order, not size: 1080x1920 is 12, while the smaller 600x1024 is 13.
	 */
	public static final int WH_1080X1920 = 12;

	public static final int WH_600X1024 = 13;

	public static final int WH_600X976 = 14;
}
