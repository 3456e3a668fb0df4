/*
 * Builds JSON bodies for tasks and sends them through AsyncHttpClientUtil.request. The calls cover
 * the tasks assigned to the user, the tasks the user created, task details, creating a task,
 * reporting progress and reading the progress history. The endpoint comes from fixed ApiName.Task
 * constants rather than from the caller, so the two list calls send identical bodies and differ
 * only in the key they pass. The list calls page with a baseline time, a direction flag and a page
 * number, while the history call uses page_index and page_num.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONObject;

public class TaskApi {
	public static void queryMytaskListInfo(String my_user_id, String task_state,
			String base_line_time,int older_or_new,int page_num
			,ApiCallBack callBack){
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("my_user_id",my_user_id);
			jsonobject.put("task_state",task_state);
			jsonobject.put("base_line_time",base_line_time);
			jsonobject.put("older_or_new",older_or_new);
			jsonobject.put("page_num",page_num);		
		} catch (Exception e) {
		}
		// This sends the same five keys as queryIcreatetaskListInfo; only the endpoint constant
		// tells the two calls apart.
		AsyncHttpClientUtil.request(ApiName.Task.QUERY_MYTASKLIST_INFO,jsonobject,callBack);
	}
	
	public static void queryIcreatetaskListInfo(String my_user_id, String task_state,
			String base_line_time,int older_or_new,int page_num
			,ApiCallBack callBack){
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("my_user_id",my_user_id);
			jsonobject.put("task_state",task_state);
			jsonobject.put("base_line_time",base_line_time);
			jsonobject.put("older_or_new",older_or_new);
			jsonobject.put("page_num",page_num);		
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Task.QUERY_ICREATETASKLIST_INFO,jsonobject,callBack);
	}
	
	public static void  queryIcreateTaskDetailsInfo(String task_id
			,ApiCallBack callBack){
		JSONObject jsonobject=new JSONObject();
		try {
			// Only task_id is sent here, whereas queryTaskDetailsInfo also sends my_user_id.
			jsonobject.put("task_id",task_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Task.QUERY_ICREATETASKDETAILS_INFO,jsonobject,callBack);
	}
	
	public static void queryTaskDetailsInfo(String task_id
			,String my_user_id,ApiCallBack callBack){
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("task_id",task_id);
			jsonobject.put("my_user_id",my_user_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Task.QUERY_TASKDETAILS_INFO,jsonobject,callBack);
	}
	
	public static void add_newtask_info(String task_id,String task_name
			,String task_desc,String task_accpter_id,String task_accpter_name
			,String task_startdate,String task_enddate,String task_type,String my_user_id
			,String my_name,ApiCallBack callBack){
		JSONObject jsonobject=new JSONObject();
		try {
			// task_id is sent even when a task is created, so the caller has to supply it; a null
			// value is left out of the body by org.json.
			jsonobject.put("task_id",task_id);
			jsonobject.put("task_name",task_name);
			jsonobject.put("task_desc",task_desc);
			jsonobject.put("task_accpter_id",task_accpter_id);
			jsonobject.put("task_accpter_name",task_accpter_name);
			// The start and end dates are passed through as strings in whatever format the caller
			// gives; nothing here parses them.
			jsonobject.put("task_startdate",task_startdate);
			jsonobject.put("task_enddate",task_enddate);
			jsonobject.put("task_type",task_type);
			jsonobject.put("my_user_id",my_user_id);
			jsonobject.put("my_name",my_name);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Task.ADD_NEWTASK_INFO,jsonobject,callBack);
	}
	
	public static void update_taskprogress_info(String task_id,String task_commit_desc
			,String task_commit_pic,String task_commit_date,String task_progress
			,String my_user_id,String my_name,ApiCallBack callBack){
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("task_id",task_id);		
			jsonobject.put("task_commit_desc",task_commit_desc);
			// task_commit_pic is a plain string field. This call sends no file, unlike the calls
			// in EventsApi and KQApi that take one.
			jsonobject.put("task_commit_pic",task_commit_pic);
			jsonobject.put("task_commit_date",task_commit_date);
			jsonobject.put("task_progress",task_progress);
			jsonobject.put("my_user_id",my_user_id);
			jsonobject.put("my_name",my_name);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Task.UPDATE_TASKPROGRESS_INFO,jsonobject,callBack);
	}
	
	public static void query_taskcommithis_info(String task_id,String user_id
			,int page_index,int page_num,ApiCallBack callBack){
		JSONObject jsonobject=new JSONObject();
		try {
			jsonobject.put("task_id",task_id);
			jsonobject.put("user_id",user_id);
			jsonobject.put("page_index",page_index);
			jsonobject.put("page_num",page_num);
		}catch (Exception e) {
		}
		AsyncHttpClientUtil.request(ApiName.Task.QUERY_TASKCOMMITHIS_INFO,jsonobject,callBack);
	}
}
