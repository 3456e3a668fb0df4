/*
 * Eight string type codes, TYPE_1 through TYPE_8. Each value equals its own field name, so code
 * can compare against the field or the literal.
 */
package com.cn7782.safe.android.constrant;

public class BXTyepConstants {
	public static final String TYPE_1 = "TYPE_1";
	public static final String TYPE_2 = "TYPE_2";
	public static final String TYPE_3 = "TYPE_3";
	public static final String TYPE_4 = "TYPE_4";
	public static final String TYPE_5 = "TYPE_5";
	public static final String TYPE_6 = "TYPE_6";
	public static final String TYPE_7 = "TYPE_7";
	public static final String TYPE_8 = "TYPE_8";
}
