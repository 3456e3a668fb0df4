/*
 * Builds JSON request bodies for listing, submitting and replying to events and sends them through
 * AsyncHttpClientUtil.request. Unlike the discussion calls, the caller passes the endpoint key in
 * as requestKey, so one method can serve several endpoints with the same body. Event submission is
 * the only call here that can carry a file. When one is given, it uses the overload of request
 * that takes a file.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import java.io.File;

import org.json.JSONObject;

public class EventsApi {
	public static void getEventsInfo(String requestKey, String group_id,
			String my_user_id, String user_id, String event_type,
			String base_line_time, int older_or_new, int num_in_page,
			int small_pic_size, ApiCallBack callBack) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("group_id", group_id);
			jsonobject.put("my_user_id", my_user_id);
			jsonobject.put("user_id", user_id);
			jsonobject.put("event_type", event_type);
			jsonobject.put("base_line_time", base_line_time);
			jsonobject.put("older_or_new", older_or_new);
			jsonobject.put("num_in_page", num_in_page);
			// small_pic_size goes out as a JSON number alongside the paging values. String
			// arguments that are null are left out of the body, because org.json removes a key
			// whose value is null.
			jsonobject.put("small_pic_size", small_pic_size);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}

	public static void submitEvent(String requestKey, String group_id,
			String user_id, String user_list, String event_type,
			String event_content, double event_loc_lat, double event_loc_lng,
			String event_loc_str, String type, String cus_id, String cus_name,
			File file, ApiCallBack callBack) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("group_id", group_id);
			jsonobject.put("user_id", user_id);
			jsonobject.put("user_list", user_list);
			jsonobject.put("event_type", event_type);
			jsonobject.put("event_content", event_content);
			// put(double) throws JSONException for a NaN or infinite coordinate. The catch then
			// skips the remaining keys, and the event is still submitted with the keys placed
			// earlier.
			jsonobject.put("event_loc_lat", event_loc_lat);
			jsonobject.put("event_loc_lng", event_loc_lng);
			jsonobject.put("event_loc_str", event_loc_str);
			jsonobject.put("type", type);
			jsonobject.put("cus_id", cus_id);
			jsonobject.put("cus_name", cus_name);
		} catch (Exception e) {
		}
		if (file == null) {
			AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
		} else {
			AsyncHttpClientUtil.request(requestKey, jsonobject, callBack, file);
		}
	}
	
	public static void queryEventReplysInfo(String requestKey,String event_id
			,int page_index,int page_count,ApiCallBack callBack){
		JSONObject jsobject=new JSONObject();
		try {
			jsobject.put("event_id", event_id);
			jsobject.put("page_index", page_index);
			jsobject.put("page_count", page_count);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsobject,callBack);
	}
	
	public static void replyEventInfo(String requestKey,String event_id,String user_id
			,String reply_content,ApiCallBack callBack  ){
		JSONObject jsobject=new JSONObject();
		try {
			jsobject.put("event_id", event_id);
			jsobject.put("user_id", user_id);
			jsobject.put("reply_content", reply_content);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsobject,callBack);			
	}
}
