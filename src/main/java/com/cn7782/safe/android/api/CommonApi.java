/*
 * Groups small requests shared across features: push registration, to-do counts, feedback and
 * location reports. Each method builds a JSONObject from its parameters and calls
 * AsyncHttpClientUtil.request. The first four take the request key from the caller as requestTag.
 * feedBack and submitLocInfo instead fix the key themselves to an ApiName.Common constant.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONObject;

/**
 * 公共接口
 */
public class CommonApi {
	
    public static void sendPushInfoToServer(String requestTag,String user_id,String apn_identifier,String current_version
    		,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	// This body uses the key user_id, whereas the to-do count methods below send
        	// my_user_id.
        	requestJsonObject.put("user_id", user_id);
        	requestJsonObject.put("apn_identifier", apn_identifier);
        	requestJsonObject.put("current_version", current_version);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag,requestJsonObject, callback);
    }
	
    /**
     * 获取代办审批数
     * @param requestTag 请求标识
     * @param my_user_id 用户ID
     * @param callback 回调
     */
    public static void getTodoApprsInfo(String requestTag,String my_user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag,requestJsonObject, callback);
    }
    
    /**
     * 获取巡检(通告)代办数
     * @param requestTag 请求标识
     * @param my_user_id 用户ID
     * @param callback 回调
     */
    public static void getTodoXJInfo(String requestTag,String my_user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag,requestJsonObject, callback);
    }
    
    /**
     * 获取任务执行(任务)代办数
     * @param requestTag 请求标识
     * @param my_user_id 用户ID
     * @param callback 回调
     */
    public static void getTodoTaskInfo(String requestTag,String my_user_id,ApiCallBack callback){
        // getTodoApprsInfo, getTodoXJInfo and this method build the same one-key body, so only the
        // requestTag the caller passes tells these requests apart.
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag,requestJsonObject, callback);
    }
    
    /**
     * 提交意见
     * @param feedback_content
     * @param user_id
     * @param callback
     */
    public static void feedBack(String feedback_content,String user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("feedback_content", feedback_content);
        	requestJsonObject.put("user_id", user_id);
        } catch (Exception e) {}
        // The key is fixed here rather than taken as a requestTag, so a caller cannot route
        // feedback under another key.
        AsyncHttpClientUtil.request(ApiName.Common.FEEDBACK_INFO,requestJsonObject, callback);
    }
    
    /**
     * 提交位置信息
     * @param info_lat
     * @param info_lng
     * @param info_content
     * @param user_id
     * @param callback
     */
    public static void submitLocInfo(double info_lat,double info_lng,String info_content,String user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	// org.json's put(String, double) throws JSONException for NaN or infinite values, and
        	// the empty catch hides it; because info_lat is the first put, a NaN latitude sends an
        	// object with none of the five keys.
        	requestJsonObject.put("info_lat", info_lat);
        	requestJsonObject.put("info_lng", info_lng);
        	requestJsonObject.put("info_content", info_content);
        	// The timestamp is taken when the body is built, in milliseconds since the epoch, so
        	// it records when this method ran rather than when the server receives it.
        	requestJsonObject.put("info_date", System.currentTimeMillis());
        	requestJsonObject.put("user_id", user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Common.SUBMIT_LOC_INFO,requestJsonObject, callback);
    }
}
