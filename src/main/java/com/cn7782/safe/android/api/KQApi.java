/*
 * Builds JSON bodies for attendance check-ins, a group's attendance time settings and a user's
 * state for today. It hands each one to AsyncHttpClientUtil.request with a requestKey the caller
 * supplies. The check-in call sends its coordinates as event_loc_lat and event_loc_lng, and it
 * uses the overload that takes a file only when a file is given.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import java.io.File;

import org.json.JSONObject;

public class KQApi {
	public static void kq(String requestKey, String group_id, String user_id,
			String event_type, String event_content, double lat, double lng,
			String event_loc_str, String kq_type, String user_list, File file,
			ApiCallBack callBack){
		JSONObject jsobject = new JSONObject();
		try {
			jsobject.put("group_id", group_id);
			jsobject.put("user_id", user_id);
			jsobject.put("event_type", event_type);
			jsobject.put("event_content", event_content);
			// A NaN or infinite lat or lng makes put throw. The catch then drops the keys that
			// follow, such as kq_type and user_list, and the check-in is still sent.
			jsobject.put("event_loc_lat", lat);
			jsobject.put("event_loc_lng", lng);
			jsobject.put("event_loc_str", event_loc_str);
			jsobject.put("kq_type", kq_type);
			jsobject.put("user_list", user_list);
		} catch (Exception e) {
		}
		if(file==null){
			AsyncHttpClientUtil.request(requestKey, jsobject, callBack);
		}else{		
			AsyncHttpClientUtil.request(requestKey, jsobject,callBack,file);
		}
	}
	/**
	 * 设置考勤时间
	 * @param requestKey 任务
	 * @param work_day 工作日
	 * @param work_begin_time 开始时间
	 * @param work_end_time 结束时间
	 * @param group_id 组id
	 * @param callBack 回调
	 */
	public static void setKQTime(String requestKey, String work_day,
			String work_begin_time, int work_end_time, String group_id,
			ApiCallBack callBack){
		JSONObject jsobject = new JSONObject();
		try {
			jsobject.put("work_day", work_day);
			jsobject.put("work_begin_time", work_begin_time);
			// work_end_time is an int, so it goes out as a JSON number, while work_begin_time goes
			// out as the given string.
			jsobject.put("work_end_time", work_end_time);
			jsobject.put("group_id", group_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsobject, callBack);
	}
	
	public static void queryKQTime(String requestKey,String group_id,
			ApiCallBack callBack){
		JSONObject jsobject = new JSONObject();
		try {
			jsobject.put("group_id",group_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsobject, callBack);
	}
	
	public static void queryTodayKqState(String requestKey,String group_account,
			String user_id,ApiCallBack callBack ){
		JSONObject jsobject = new JSONObject();
		try {
			jsobject.put("group_account",group_account);
			// user_id is sent under the key id, the same key getGroupMemberUserInfos uses.
			jsobject.put("id", user_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsobject, callBack);
	}
}
