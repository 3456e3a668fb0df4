/*
 * Builds JSON bodies for listing and submitting leave requests and sends them through
 * AsyncHttpClientUtil.request with a requestKey the caller supplies. The list call is filtered by
 * leave_state and paged with a baseline time, a direction flag and a page number.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONObject;

public class QJApi {
	public static void getleavesInfo(String requestKey,String leave_state,
			String base_line_time,int older_or_new,int page_num,
			String my_user_id,ApiCallBack callBack ){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("leave_state", leave_state);
			jsonobject.put("base_line_time", base_line_time);
			jsonobject.put("older_or_new", older_or_new);
			jsonobject.put("page_num", page_num);
			jsonobject.put("my_user_id", my_user_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	public static void addleaveInfo(String requestKey, String leave_type,
			String leave_desc, long leave_begin_date, long leave_end_date,
			String sel_appr_id, String sel_user_ids, String my_user_id,
			ApiCallBack callBack) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("leave_type", leave_type);
			jsonobject.put("leave_desc", leave_desc);
			// The begin and end dates are longs, so they go out as JSON numbers, not strings.
			jsonobject.put("leave_begin_date", leave_begin_date);
			jsonobject.put("leave_end_date", leave_end_date);
			jsonobject.put("sel_appr_id", sel_appr_id);
			// sel_user_ids is a single string passed through as given; this method does no
			// joining.
			jsonobject.put("sel_user_ids", sel_user_ids);
			jsonobject.put("my_user_id", my_user_id);
		} catch (Exception e) {

		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
}
