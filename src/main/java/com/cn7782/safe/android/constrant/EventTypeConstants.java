/*
 * Pairs numeric event types with their string codes. EVENT_SIGN_TYPE_STR and EVETN_TASK_STR have
 * only a string code and no number.
 */
package com.cn7782.safe.android.constrant;

public class EventTypeConstants {

	public static final int EVENT_ALL = 0;
	public static final String EVENT_ALL_TYPE_STR = "";

	public static final int EVENT_REPORT_TYPE = 1;
	public static final String EVENT_REPORT_TYPE_STR = "T_REPORT";

	public static final int EVENT_KQ_TYPE = 2;
	public static final String EVENT_KQ_TYPE_STR = "T_CHECK_ATTENDANCE";
	
	public static final String EVENT_SIGN_TYPE_STR = "T_CHECK";

	public static final int EVENT_NOTICE_TYPE = 4;
	public static final String EVENT_NOTICE_TYPE_STR = "T_NOTICE";

	public static final int EVENT_XJ_TYPE = 6;
	public static final String EVENT_XJ_TYPE_STR = "T_XJ";
	
	public static final int EVENT_FX_TYPE = 8;
	public static final String EVENT_FX_TYPE_STR = "T_SHARE";
	
	/**
	 * The numeric types used are 0, 1, 2, 4, 5, 6 and 8, not a consecutive run, so they cannot
	 * serve directly as array indexes.
	 */
	public static final int EVETN_APPR_TYPE = 5;
	public static final String EVETN_APPR_TYPE_STR = "T_APPR";
	
	public static final String EVETN_TASK_STR = "T_TASK";

}
