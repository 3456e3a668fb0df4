package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import org.json.JSONObject;

/**
 * Each method builds one JSON body and sends it under the caller's requestKey. Exceptions while
 * building are dropped and the request is sent anyway.
 */
public class LoginResiterApi {
	/**
	 * 登录
	 * @param requestKey 任务key
	 * @param user_mobile 电话
	 * @param user_pwd 密码
	 * @param callBack 回调
	 */
	public static void login(String requestKey, String user_mobile,
			String user_pwd, ApiCallBack callBack ){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("user_mobile", user_mobile);
			jsonobject.put("user_pwd", user_pwd);
			// login_type is always 0 from this method; callers cannot choose another value.
			jsonobject.put("login_type", 0);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	/**
	 * 注销
	 * @param requestKey 任务key
	 * @param user_id 用户id
	 * @param callBack 回调
	 */
	public static void logout(String requestKey, String user_id, String source
			, String device_identifier,ApiCallBack callBack){
		// A null source or device_identifier is left out of the body rather than sent as null.
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("user_id", user_id);
			jsonobject.put("source", source);
			jsonobject.put("device_identifier", device_identifier);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	/**
	 * 注册
	 * @param requestKey 标记任务
	 * @param company_name 公司名字
	 * @param user_name 用户名
	 * @param user_pwd 密码
	 * @param user_mobile 电话
	 * @param device_identifier 手机各ID
	 * @param user_email 邮箱
	 * @param callBack 回调
	 */
	public static void register(String requestKey,String company_name
			,String user_name,String user_pwd,String user_mobile
			,String client_source_type,String device_identifier
			,String user_email,ApiCallBack callBack ){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("company_name", company_name);
			jsonobject.put("user_name", user_name);
			jsonobject.put("user_pwd", user_pwd);
			jsonobject.put("user_mobile", user_mobile);
			jsonobject.put("client_source_type", client_source_type);
			jsonobject.put("device_identifier", device_identifier);
		    // The email is passed to LogUtil.d before it is added to the body.
		    LogUtil.d("coder","user_email:"+user_email);
			jsonobject.put("user_email", user_email);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
}
