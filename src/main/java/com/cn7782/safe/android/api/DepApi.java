/*
 * Wraps the department-management requests: creating, renaming and deleting departments, listing
 * departments and their members, listing members with no department, and adding or removing a
 * member. Every method builds a new JSONObject from its arguments and sends it to
 * AsyncHttpClientUtil.request under the matching ApiName.Dep key. Unlike ApprApi, callers never
 * pass a request tag. All methods are void and keep no state between calls; results reach the
 * caller only through the ApiCallBack given.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONObject;

public class DepApi {
    /**
     * 新增部门
     * @param dep_name   部门名称
     * @param user_id    操作者
     * @param group_id   组织标识
     * @param callback   回调
     */
    public static void adddepInfo(String dep_name,String user_id,String group_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("dep_name", dep_name);
        	requestJsonObject.put("user_id", user_id);
        	requestJsonObject.put("group_id", group_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.ADDDEP_INFO,requestJsonObject, callback);
    }
    
    /**
     * 修改部门
     * @param dep_name   部门名称
     * @param dep_id     部门标识
     * @param callback   回调
     */
    public static void modifydepInfo(String dep_name,String dep_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	// Identifies the department by dep_id alone; unlike adddepInfo, no user_id or group_id
        	// is sent.
        	requestJsonObject.put("dep_name", dep_name);
        	requestJsonObject.put("dep_id", dep_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.MODIFYDEP_INFO,requestJsonObject, callback);
    }
    
    /**
     * 删除部门
     * @param dep_id
     * @param callback
     */
    public static void deldep_info(String dep_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("dep_id", dep_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.DELDEP_INFO,requestJsonObject, callback);
    }
	
    /**
     * 获取group_id的部门列表
     * @param group_id
     * @param needqueryother
     * @param callback
     */
    public static void querydepsInfo(String group_id,int needqueryother,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("group_id", group_id);
        	// needqueryother goes out as a JSON number; the values it may take are decided by the
        	// server and are not checked here.
        	requestJsonObject.put("needqueryother", needqueryother);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.QUERYDEPS_INFO,requestJsonObject, callback);
    }
	
    /**
     * 根据部门ID获取部门联系人
     * @param dep_id
     * @param group_id
     * @param my_user_id
     * @param callback
     */
    public static void queryMemberByDepnoInfo(String dep_id,String group_id,String my_user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("dep_id", dep_id);
        	requestJsonObject.put("group_id", group_id);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.QUERYMEMBERBYDEPNO_INFO,requestJsonObject, callback);
    }
	
    /**
     * 获取未设置部门人员列表
     * @param group_id
     * @param my_user_id
     * @param callback
     */
    public static void queryNoDepMemlistInfo(String group_id,String my_user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("group_id", group_id);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.QUERYNODEPMEMLIST_INFO,requestJsonObject, callback);
    }
	
    /**
     * 给部门添加人员
     * @param dep_id
     * @param user_id
     * @param callback
     */
    public static void setMemtodepInfo(String dep_id,String user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	// This body has the same two keys as removeMemToDepInfo, so only the ApiName constant
        	// used tells the server whether to add or remove the member.
        	requestJsonObject.put("dep_id", dep_id);
        	requestJsonObject.put("user_id", user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.SETMEMTODEP_INFO,requestJsonObject, callback);
    }
	
    /**
     * 查询群组成员列表按部门
     * @param group_id
     * @param callback
     */
    public static void queryAllMemByDepInfo(String group_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	// Sends only group_id, without the my_user_id that the other member queries in this
        	// class include.
        	requestJsonObject.put("group_id", group_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.QUERYALLMEMBYDEP_INFO,requestJsonObject, callback);
    }
    
    /**
     * 从部门移除人员
     * @param dep_id
     * @param user_id
     * @param callback
     */
    public static void removeMemToDepInfo(String dep_id,String user_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	// Same dep_id and user_id pair as setMemtodepInfo; what differs is the
        	// REMOVEMEMTODEP_INFO key passed below.
        	requestJsonObject.put("dep_id", dep_id);
        	requestJsonObject.put("user_id", user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Dep.REMOVEMEMTODEP_INFO,requestJsonObject, callback);
    }
}
