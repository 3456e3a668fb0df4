package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONObject;

/**
 * Builds approval requests: each method copies its arguments into a new JSONObject under fixed
 * keys and passes it, with the caller's requestTag and callback, to AsyncHttpClientUtil.request.
 * The tag fills the slot that DepApi fills with an ApiName constant, so the key sent is whatever
 * the caller chooses, such as ApiName.Appr.GETAPPRS_INFO. No method checks the tag or the values,
 * and results arrive only through the callback.
 */
public class ApprApi {
    /**
     * 获取审批列表
     * @param requestTag
     * @param appr_type
     * @param base_line_time
     * @param older_or_new
     * @param page_num
     * @param my_user_id
     * @param callback
     */
    public static void getApprsInfo(String requestTag,String appr_type,String base_line_time,int older_or_new,int page_num,String my_user_id
    		,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("appr_type", appr_type);
        	requestJsonObject.put("base_line_time", base_line_time);
        	requestJsonObject.put("older_or_new", older_or_new);
        	requestJsonObject.put("page_num", page_num);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag, requestJsonObject,callback);
    }
    
    /**
     * 获取审批历史列表
     * @param requestTag
     * @param page_index
     * @param page_num
     * @param my_user_id
     * @param callback
     */
    public static void getApprHisInfo(String requestTag,int page_index,int page_num,String my_user_id
    		,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("page_index", page_index);
        	requestJsonObject.put("page_num", page_num);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag, requestJsonObject,callback);
    }
    
    /**
     * 提交审批操作信息
     * @param requestTag
     * @param appr_id
     * @param appr_desc
     * @param appr_agree
     * @param my_user_id
     * @param callback
     */
    public static void submitApprInfo(String requestTag,String appr_id,String appr_desc,int appr_agree,String my_user_id
    		,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("appr_id", appr_id);
        	requestJsonObject.put("appr_desc", appr_desc);
        	// appr_agree is sent as a JSON number, not a string; what each value means is left to
        	// the server.
        	requestJsonObject.put("appr_agree", appr_agree);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(requestTag, requestJsonObject,callback);
    }
}
