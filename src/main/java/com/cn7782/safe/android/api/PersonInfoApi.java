/*
 * Sends profile changes and password changes for a user through AsyncHttpClientUtil.request with a
 * requestKey the caller supplies. The profile call packs the fields it takes into one JSON body.
 * When a file is given, it uses the overload that takes a file, so the file goes with the same
 * request.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import java.io.File;

import org.json.JSONObject;

public class PersonInfoApi {
	public static void modifyInfo(String requestKey, String user_id,
			String user_name, int user_gender, String user_birth,
			String user_email, String company_name, String user_qq,
			String user_weixin, String user_emergent_contact_name,
			String user_emergent_contact_phone, String user_weibo,
			String user_eduschool, String user_education, String user_edudate,
			String user_workdate, File file, ApiCallBack callBack) {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("user_id", user_id);
			jsonobject.put("user_name", user_name);
			// user_gender is sent as a string, so 0 becomes "0". The other arguments go in as
			// given, and a null one leaves its key out.
			jsonobject.put("user_gender",user_gender+"");			
			jsonobject.put("user_birth", user_birth);
			jsonobject.put("user_email", user_email);
			jsonobject.put("company_name", company_name);
			jsonobject.put("user_qq", user_qq);
			jsonobject.put("user_weixin", user_weixin);
			jsonobject.put("user_emergent_contact_name",
					user_emergent_contact_name);
			jsonobject.put("user_emergent_contact_phone",
					user_emergent_contact_phone);
			jsonobject.put("user_weibo", user_weibo);
			jsonobject.put("user_eduschool", user_eduschool);
			jsonobject.put("user_education", user_education);
			jsonobject.put("user_edudate", user_edudate);
			jsonobject.put("user_workdate", user_workdate);
		} catch (Exception e) {
		}
		// With no file the plain overload is used, so passing null sends only the text fields.
		if (file == null) {
			AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
		} else {
			AsyncHttpClientUtil.request(requestKey, jsonobject, callBack, file);
		}
	}
	
	public static void changePwd(String requestKey
			,String user_old_pwd,String user_new_pwd,String user_id
			,ApiCallBack callBack ){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("user_old_pwd", user_old_pwd);
			jsonobject.put("user_new_pwd", user_new_pwd);
			// If a put throws, the catch swallows it and the request still goes out with whichever
			// password keys were already placed.
			jsonobject.put("user_id", user_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey,jsonobject,callBack);
	}
}
