/*
 * Key strings for stored preferences, grouped by area. The groups are user profile and login, map
 * location, customer region, attendance times, device and screen metrics, event read markers,
 * cache and call history, and organization update flags. Interface fields are implicitly public
 * static final, so each key is a compile-time constant.
 */
package com.cn7782.safe.android.constrant;

public interface PreferenceConstant {

	String MY_USER_ID = "my_user_id";

	String MY_USER_NAME = "my_user_name";

	String MY_USER_PICTURE = "my_user_picture";

	String MY_COMPANY_NAME = "my_company_name";

	String MY_USER_MOBILE = "my_user_mobile";

	String MY_USER_EMAIL = "my_user_email";

	String MY_USER_GENDER = "my_user_gender";

	String MY_USER_BIRTH = "my_user_birth";

	String TOKEN_ID = "token_id";

	String PASSWORD = "password";

	String GROUP_ID = "group_id";

	String GROUP_ACCOUNT = "group_account";

	// 是否为管理员
	String ISADMIN = "isadmin";

	// ##########################################################################
	// 地图保存
	String LNG = "lng";

	/**
	 * Stored values are looked up by this exact text. Changing any key string leaves data saved
	 * under the old key unread.
	 */
	String LAT = "lat";

	/**
	 * These three keys use camelCase text, unlike most snake_case keys here. The field name and
	 * the stored text differ, so match the text exactly.
	 */
	String LAST_SEND_TIME = "lastSendAddressTime";

	String LAST_SAVED_TIME = "lastSavedAddressTime";

	String LAST_SAVED_ADDR = "lastSavedAddress";

	String MY_LOCATION_STATUS = "my_location_status";

	// #############################################
	// 客户信息

	String CUS_PROVICE = "cus_provice";

	String CUS_CITY = "cus_city";

	// #############################################
	// 考勤

	// 是否是第一次启动应用
	String IS_FIRST_START = "is_first_start";

	// 已定时时间
	String KQ_START_TIME = "kq_start_time";

	String KQ_END_TIME = "kq_end_time";

	/**
	 * KQ_REPEAT sits with the set attendance times. The _CK keys below hold a second, client-side
	 * pair that is stored apart from these.
	 */
	String KQ_REPEAT = "kq_repeat";

	// 客户端定时时间
	String KQ_START_TIME_CK = "kq_start_time_ck";

	String KQ_END_TIME_CK = "kq_end_time_ck";

	String DAKA_BENGIN_TIME = "daka_bengin_time";

	String DAKA_END_TIME = "daka_end_time";

	// 考勤定位总开关
	String UPLOAD_LOC_TOGGLE = "upload_loc_toggle";

	// #################################################
	// 设置相关

	// 设备
	String DEV_IMEI = "deviceImei";

	// 屏幕参数

	String DENSITYDPI = "densitydpi";

	/**
	 * The key texts are camelCase, unlike DENSITYDPI.
	 */
	String HEIGHTPIXELS = "heightPixels";

	String WIDTHPIXELS = "widthPixels";

	String MARTIXTYPE = "martixtype";

	// ##################################################################
	// 事件相关
	String EVENTREADID = "eventreadid";

	// ##################################################################
	// 消息 日志更新时间
	String LAST_GETNUM_TIME = "last_getnum_time";

	// ##################################################################
	// 清理缓存时间
	String LAST_CLEAR_CACHETIME = "last_clear_cachetime";

	// ##################################################################
	// 是否显示紧急呼叫链接信息
	String ISQUERY_URL_INFO = "isquery_url_info";

	// ##################################################################
	// 判断是否进入信用卡的查询二维码界面
	String ISCALLCREDIT = "iscallcredit";

	// ##################################################################
	// 点击历史拨号存放电话号码到本地，拨打电话失败时候显示电话拨号
	String HIS_CALL_PHONENUMBER = "history_call_phoneNumber";

	// ##################################################################
	// 点击历史拨号银行名称存放到本地
	String HIS_CALL_BANKNAME = "his_call_bankname";

	// ##################################################################

	// 客户所在帐号状态
	String ACCOUNT_STATUS = "account_status";

	/**
	 * 上传帐号
	 */
	String FOUNDERNAME = "founderName";

	/**
	 * 是否有新动态事件读取
	 */
	String EVENTFXREADID = "eventfxreadid";

	/**
	 * Each event kind has its own read marker: EVENTREADID, EVENTFXREADID and this one.
	 */
	String EVENTNOTICEREADID = "eventnoticereadid";

	// ######################################################################
	/**
	 * 获取组织结构 后台更新数据标志
	 */

	String DEP_FRAG_ADDMEM = "dep_frag_addmem";

	String DEP_FRAG_ADDDEP = "dep_frag_adddep";

	String DEP_FRAG_DELMEM = "dep_frag_delmem";

	/**
	 * The LIST_FRAG keys repeat the three DEP_FRAG actions, add member, add department and delete
	 * member, under another prefix, so each set of flags is tracked on its own.
	 */
	String LIST_FRAG_ADDMEM = "list_frag_addmem";

	String LIST_FRAG_ADDDEP = "list_frag_adddep";

	String LIST_FRAG_DELMEM = "list_frag_delmem";
}
