package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONObject;

public class TodoApi {
	public static void query_todonum_info(String my_user_id,ApiCallBack callBack){
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("my_user_id",my_user_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.ToDo.QUERY_TODONUM_INFO, jsonobject, callBack);
	}
	
	public static void query_todolistbytype_info(String my_user_id, String type, ApiCallBack callBack) {
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("my_user_id",my_user_id);
			// type is sent as given, and a null type is left out of the body.
			jsonobject.put("type", type);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.ToDo.QUERY_TODOLISTBYTYPE_INFO, jsonobject, callBack);
	}
}
