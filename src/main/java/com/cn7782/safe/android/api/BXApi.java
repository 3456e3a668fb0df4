/*
 * Sends the expense-claim list and submit requests: each method packs its arguments into a fresh
 * JSONObject and forwards it, with the caller's requestTag and callback, to
 * AsyncHttpClientUtil.request.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONObject;

public class BXApi {
    /**
     * 获取报销列表
     * @param requestTag
     * @param bx_state
     * @param base_line_time
     * @param older_or_new
     * @param page_num
     * @param my_user_id
     * @param callback
     */
    public static void getbxsInfo(String requestTag,String bx_state,String base_line_time,int older_or_new,int page_num,String my_user_id
    		,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("bx_state", bx_state);
        	// base_line_time is passed through as given, while older_or_new and page_num go out as
        	// JSON numbers; none of them is validated.
        	requestJsonObject.put("base_line_time", base_line_time);
        	requestJsonObject.put("older_or_new", older_or_new);
        	requestJsonObject.put("page_num", page_num);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag, requestJsonObject,callback);
    }
    
    /**
     * 提交报销信息
     * @param requestTag
     * @param bx_type
     * @param bx_total
     * @param bx_desc
     * @param sel_appr_id
     * @param sel_user_ids
     * @param my_user_id
     * @param callback
     */
    public static void submitBxInfo(String requestTag,String bx_type,String bx_total,String bx_desc
    		,String sel_appr_id,String sel_user_ids,String my_user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("bx_type", bx_type);
        	// bx_total travels as a String, so an amount such as "12.50" reaches the JSON exactly
        	// as typed rather than parsed into a number.
        	requestJsonObject.put("bx_total", bx_total);
        	requestJsonObject.put("bx_desc", bx_desc);
        	requestJsonObject.put("sel_appr_id", sel_appr_id);
        	requestJsonObject.put("sel_user_ids", sel_user_ids);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag, requestJsonObject,callback);
    }
}
