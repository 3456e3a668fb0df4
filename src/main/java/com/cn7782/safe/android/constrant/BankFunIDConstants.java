/*
 * Numeric function ids 1 through 10 for bank actions such as emergency calls, hotlines, nearby
 * ATMs, points exchange and queries. Each id is distinct.
 */
package com.cn7782.safe.android.constrant;

public class BankFunIDConstants {

	public static final int FUNID_EMERGENCY = 1;// 紧急通话

	public static final int FUNID_PERSONSERVICE = 2;// 人工服务

	public static final int FUNID_ATM = 3;// 附近ATM

	public static final int FUNID_POINT = 4;// 积分兑换

	public static final int FUNID_WWW = 5;// 进入官网

	public static final int FUNID_CREDITTEL = 6;// 信用卡申请热线

	public static final int FUNID_BANKTEL = 7;// 普通业务热线

	public static final int FUNID_CREDITQUER = 8;// 信用卡激活查询

	public static final int FUNID_BANKQUERY = 9;// 业务查询

	public static final int FUNID_CREDITJFQUERY = 10;// 查询积分

}
