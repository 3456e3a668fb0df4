/*
 * Builds JSON request bodies from task fields and hands each one, with the caller's task key and
 * callback, to AsyncHttpClientUtil.request. A report carries a file only when one is given.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import java.io.File;

import org.json.JSONObject;

public class XJApi {


	/**
	 * Latitude and longitude go in as JSON numbers and the address as text. The server reads these
	 * exact key names, so renaming a key changes the request.
	 */
	public static void submitXJReport(final String task_key,String group_id,String task_id,String user_id,String user_name,String task_dec,double lat,double lng,String strAddress,File file,ApiCallBack callback){
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("group_id", group_id);
			postParams.put("task_id", task_id);
			postParams.put("user_id", user_id);
			postParams.put("user_name", user_name);
			postParams.put("task_dec", task_dec);
			postParams.put("task_loc_lat", lat);
			postParams.put("task_loc_lng", lng);
			postParams.put("task_loc_str", strAddress);
		} catch (Exception e) {
		}
		// A null file picks the overload without an attachment. Otherwise the four-argument
		// overload sends the file with the same parameters.
		if(file==null){
			AsyncHttpClientUtil.request(task_key, postParams,callback);
		}
		else{
			AsyncHttpClientUtil.request(task_key, postParams,callback,file);
		}
	}
	
	
	public static void geticreatetaskdetailInfo(final String task_key,String task_id,ApiCallBack callback){
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("task_id", task_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(task_key, postParams,callback);
	}
}
