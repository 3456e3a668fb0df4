/*
 * Builds JSON request bodies for discussion threads and their replies and passes them to
 * AsyncHttpClientUtil.request with a fixed ApiName.Discuss key, so the endpoint is chosen here
 * rather than by the caller. The methods keep no state. Both paged calls take a baseline time, a
 * direction flag and a page number, and they send those under the same three keys.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONObject;

public class DiscussApi {
	public static void queryDiscussListInfo(String base_line_time,
			int older_or_new, int page_num, String my_userid,
			ApiCallBack callBack) {
		JSONObject jsonobject = new JSONObject();
		// If a put throws, the catch swallows it and the request is still sent with only the keys
		// placed before the failure. A null String value leaves its key out, since org.json
		// removes a mapping whose value is null.
		try {
			jsonobject.put("base_line_time", base_line_time);
			jsonobject.put("older_or_new", older_or_new);
			jsonobject.put("page_num", page_num);
			jsonobject.put("my_userid", my_userid);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Discuss.QUERY_DISCUSSLIST_INFO,
				jsonobject, callBack);
	}

	public static void ADD_DISCUSS_INFO(String discuss_content,
			String my_userid, ApiCallBack callBack) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("discuss_content", discuss_content);
			jsonobject.put("my_userid", my_userid);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Discuss.ADD_DISCUSS_INFO,
				jsonobject, callBack);
	}

	public static void query_discussreplay_info(String base_line_time,
			int older_or_new, int page_num, String discuss_id,
			ApiCallBack callBack) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("base_line_time", base_line_time);
			jsonobject.put("older_or_new", older_or_new);
			jsonobject.put("page_num", page_num);
			jsonobject.put("discuss_id", discuss_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Discuss.QUERY_DISCUSSREPLAY_INFO,
				jsonobject, callBack);
	}

	public static void replay_discuss_info(String discuss_id,
			String replay_content, String my_user_id, ApiCallBack callBack) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("discuss_id", discuss_id);
			jsonobject.put("replay_content", replay_content);
			// The my_user_id parameter goes out under the key my_userid, the same key that
			// ADD_DISCUSS_INFO and queryDiscussListInfo use.
			jsonobject.put("my_userid", my_user_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Discuss.REPLAY_DISCUSS_INFO,
				jsonobject, callBack);
	}
}
