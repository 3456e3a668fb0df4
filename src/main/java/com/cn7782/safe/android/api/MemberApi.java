/*
 * Builds JSON bodies for company member operations and sends them through
 * AsyncHttpClientUtil.request with a requestKey the caller supplies. These cover paged member
 * lists, one member's details, adding and deleting members, changing roles, location history and
 * contact details. The delete and role calls take lists of ids and flatten them into comma-joined
 * strings, but they join them differently. Deletion leaves a trailing comma and catches a null
 * list. Role setting joins without a trailing comma and builds its strings outside the try block.
 */
package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import java.util.List;

import org.json.JSONObject;

public class MemberApi {
	/**
	 * 获取公司成员信息
	 * @param requestKey 任务标识
	 * @param group_account 组账号
	 * @param page_index 页码
	 * @param page_count 取出的页数
	 * @param callBack 回调
	 */
	public static void getMembersInfos(String requestKey,String group_account
			,int page_index,int page_count,ApiCallBack callBack ){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("group_account", group_account);
			jsonobject.put("page_index", page_index);
			jsonobject.put("page_count", page_count);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	/**
	 * 获取组内成员用户信息
	 * @param requestKey 任务标识
	 * @param group_account 组账号
	 * @param user_id 用户id
	 * @param callBack 回调
	 */
	public static void getGroupMemberUserInfos(String requestKey,String group_account
			,String user_id,ApiCallBack callBack ){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("group_account", group_account);
			// user_id is sent under the key id, not user_id.
			jsonobject.put("id", user_id);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	/**
	 * 删除人员
	 * @param requestKey 任务标识
	 * @param user_ids 用户id
	 * @param callBack 回调
	 */
	public static void delMembers(String requestKey,List<String> user_ids
			,ApiCallBack callBack ){
		JSONObject jsonobject =new JSONObject();
		try {
			StringBuffer user_idSB=new StringBuffer();
			// A comma follows every id, including the last, so ["7","9"] becomes "7,9," and an
			// empty list gives "". A null list throws NullPointerException inside the try, so the
			// request is still sent but with no user_id key.
			for(String id:user_ids){
				user_idSB.append(id).append(",");
			}
			jsonobject.put("user_id", user_idSB.toString());
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	/**
	 * 添加用户信息
	 * @param requestKey 任务标识
	 * @param group_account 公司组id
	 * @param new_user_phone 用户手机号
	 * @param user_name 用户名称
	 * @param callBack 回调
	 */
	public static void addMemberInfos(String requestKey,String group_account
			,String new_user_phone,String user_name
			,ApiCallBack callBack ){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("group_account", group_account);
			jsonobject.put("new_user_phone", new_user_phone);
			jsonobject.put("user_name", user_name);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	/**
	 * 设置角色
	 * @param requestKey 任务标识
	 * @param user_ids 用户id
	 * @param set_to_admins 角色设置值
	 * @param callBack 回调
	 */
	public static void setRoles(String requestKey,List<String> user_ids
			,List<String> set_to_admins,ApiCallBack callBack ){
		StringBuffer user_idSB =new StringBuffer();
		// The comma goes only between ids, so ["7","9"] becomes "7,9". These loops run before the
		// try, so a null list throws to the caller and no request is made.
		for(int i=0;i<user_ids.size();i++){
			String id=user_ids.get(i);
			user_idSB.append(id);
			if(i!=(user_ids.size()-1)){
				user_idSB.append(",");
			}
		}
		StringBuffer set_to_adminSB =new StringBuffer();
		// set_to_admins is joined the same way on its own, so ["x","y"] is sent as set_to_admin
		// "x,y".
		for(int i=0;i<set_to_admins.size();i++){
			String id=set_to_admins.get(i);
			set_to_adminSB.append(id);
			if(i!=(set_to_admins.size()-1)){
				set_to_adminSB.append(",");
			}
		}
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("user_id", user_idSB.toString());
			jsonobject.put("set_to_admin", set_to_adminSB.toString());
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	/**
	 * 查看员工定位
	 * @param requestKey 任务标识
	 * @param user_id 用户id
	 */
	public static void seeMemlocInfo(String requestKey,String user_id
			,int new_or_old,String baseline_date,int page_num
			, ApiCallBack callBack){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("user_id", user_id);
			// new_or_old is sent as a string, so 1 becomes "1", while page_num stays a JSON
			// number.
			jsonobject.put("new_or_old", String.valueOf(new_or_old));
			jsonobject.put("baseline_date", baseline_date);
			jsonobject.put("page_num", page_num);
		} catch (Exception e) {
		}
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
	
	public static void queryContactDetailInfo(String requestKey,String user_id
			,String my_user_id, ApiCallBack callBack){
		JSONObject jsonobject =new JSONObject();
		try {
			jsonobject.put("user_id", user_id);
			jsonobject.put("my_user_id", my_user_id);
		} catch (Exception e) {
		}		
		AsyncHttpClientUtil.request(requestKey, jsonobject, callBack);
	}
}
