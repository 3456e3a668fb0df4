/*
 * Defines request names. The first six are plain strings with no prefix. Those from
 * SUBMIT_LOC_INFO on are built by getUrl when the class initializes, so their values are fixed
 * from then on.
 */
package com.cn7782.safe.android.constrant;

public class RequestConstant {

	/**
	 * Prefix that getUrl puts before each sub-name. Changing it renames every prefixed request at
	 * once.
	 */
	public static final String PROJECTNAME = "sw_";

	/**
	 * Joins PROJECTNAME and subUrl in a StringBuffer. For example, getUrl("submit_loc_info")
	 * returns "sw_submit_loc_info", and a null subUrl adds the text "null". It can be called from
	 * the static initializers below because PROJECTNAME is a compile-time constant and already
	 * holds its value.
	 */
	public static String getUrl(String subUrl) {
		StringBuffer sb = new StringBuffer(PROJECTNAME);
		sb.append(subUrl);
		return sb.toString();
	}

	// 获取群组下所有成员信息
	public static final String GET_GROUP_USERS = "get_group_users_info";

	// 获取本用户今天打卡状态 考勤规则
	public static final String IS_TODAY_KQ = "user_kq_status_info";

	// 查询考勤时间
	public static final String KQ_TIME_QUERY = "get_kq_time_info";

	// 设置考勤时间
	public static final String KQ_TIME_SETTIMG = "set_kq_time_info";

	// 上传事件反馈
	public static final String EVENT_REPORT_INFO = "event_report_info";

	// 功能使用 事件发送
	public static final String FUN_CLICK_EVENT = "OA_FUNC_USE_EVENT";
	// ===========================================================================================

	/**
	 * 上传自己的定位信息
	 */
	public static final String SUBMIT_LOC_INFO = getUrl("submit_loc_info");

	/**
	 * 查看成员位置
	 */
	public static final String SEE_MEMLOC_INFO = getUrl("see_memloc_info");

	/**
	 * 查询回复信息
	 */
	public static final String QUERY_EVENT_REPLYS_INFO = getUrl("query_event_replys_info");

	/**
	 * 回复指定事件
	 */
	public static final String REPLY_EVENT_INFO = getUrl("reply_event_info");

	/**
	 * 一键报警
	 */
	public static final String ONE_KEY_SOS_INFO = getUrl("one_key_sos_info");

	/**
	 * 摔倒提醒
	 */
	public static final String FALL_DOWN_WARN_INFO = getUrl("fall_down_warn_info");

	/**
	 * 设置管理员
	 */
	public static final String ADMIN_SET_INFO = getUrl("admin_set_info");

	/**
	 * 删除成员
	 */
	public static final String DEL_MEMBER_INFO = getUrl("del_member_info");

	/**
	 * 拉取用户巡检任务
	 */
	public static final String GET_MY_POLLING_TASK_INFO = getUrl("get_my_polling_task_info");

	/**
	 * 拉取用户创建巡检任务
	 */
	public static final String GET_MY_CREATE_POLLING_TASK_INFO = getUrl("my_create_polling_task_info");

	/**
	 * 创建巡检任务
	 */
	public static final String CREATE_POLLING_TASK_INFO = getUrl("create_polling_task_info");

	/**
	 * 获取我创建的巡检任务详细信息
	 */
	public static final String MY_SET_POLLING_TASK_DETAIL_INFO = getUrl("my_set_polling_task_detail_info");

	/**
	 * 删除任务
	 */
	public static final String DELETETASK_INFO = getUrl("deletetask_info");
	/**
	 * 获取所有审批信息
	 */
	public static final String GETAPPRS_INFO = getUrl("getapprs_info");
	
	/**
	 * 获取审批历史
	 */
	public static final String GETAPPRHIS_INFO = getUrl("getapprhis_info");
	
	/**
	 * 提交审批
	 */
	public static final String SUBMITAPPR_INFO = getUrl("submitappr_info");
	
	/**
	 * 得到实时定位状态
	 */
	public static final String GETGROUPLOCTOGGLE_INFO = getUrl("getgrouploctoggle_info");
	
	/**
	 * 设置实时定位状态
	 */
	public static final String SETGROUPLOCTOGGLE_INFO = getUrl("setgrouploctoggle_info");
}
