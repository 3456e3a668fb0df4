/*
 * Static helpers that forward input from submit screens to the API wrappers. Most pass their
 * arguments straight to one API call along with the caller's callback. sumbitXJData instead builds
 * a JSON request itself from the arguments plus group and user ids read from shared preferences.
 * sumbitXJData and sumbitReport both also send the reported position to CommonApi.submitLocInfo,
 * with a callback that ignores the result. Among these helpers only sumbitXJData reads its
 * Context.
 */
package com.cn7782.safe.android.activity.common;

import android.content.Context;
import android.text.TextUtils;

import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.BXApi;
import com.cn7782.safe.android.api.CommonApi;
import com.cn7782.safe.android.api.EventsApi;
import com.cn7782.safe.android.api.QJApi;
import com.cn7782.safe.android.api.TaskApi;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;

import org.json.JSONObject;

/**
 * 上报公共函数
 */
public class SubmitCommon {
	
/**
 * A straight pass-through; the outcome reaches callBack.
 */
public static void sendMyAddressToServer(double lat, double lng, String desc,String userId, ApiCallBack callBack){
    	
    	CommonApi.submitLocInfo(lat, lng, desc, userId, callBack);
    }
   
    /**
     * group_id and user_id are not parameters; they are read from shared preferences through
     * context.
     */
    public static void sumbitXJData(
    		Context context,
    		String xjdesc,
    		long taskbegindatetime,
    		long taskenddatetime,
    		double tasklocLat,
    		double tasklocLng,
    		String taskLocstr,
    		String task_memberids,
    		String task_repeat_days,
    		JsonHttpResponseHandler mhander){
    	LogUtil.d("coder", "submit xj");
    	try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", SharePreferenceUtil.getGroup_Id(context));
			jsonObject.put("user_id",SharePreferenceUtil.getMyUser_Id(context));
			jsonObject.put("task_dec", xjdesc);
			jsonObject.put("task_begin_datetime", taskbegindatetime);
			jsonObject.put("task_end_datetime", taskenddatetime);
			jsonObject.put("task_loc_lat", tasklocLat);
			jsonObject.put("task_loc_lng", tasklocLng);
			jsonObject.put("task_loc_str", taskLocstr);
			jsonObject.put("task_member_id", task_memberids);
			//时间重复数组
			if(task_repeat_days.length() > 0){
				jsonObject.put("task_repeate_day", task_repeat_days.substring(0,task_repeat_days.lastIndexOf(",")));
			}else{
				jsonObject.put("task_repeate_day", task_repeat_days);
			}
			AsyncHttpClientUtil.request(
					RequestConstant.CREATE_POLLING_TASK_INFO, jsonObject, mhander);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// This sits outside the try block, so the location is reported even when building or
    	// sending the task request failed.
    	CommonApi.submitLocInfo(tasklocLat, tasklocLng, taskLocstr, SharePreferenceUtil.getMyUser_Id(context), new ApiCallBack() {
			
			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {
				
			}
		});
    }
    

    /**
	 * @param context
	 * @param group_id
	 * @param member_id
	 * @param event_description_user_ids
	 * @param event_type
	 * @param event_description
	 * @param latitude
	 * @param longitude
	 * @param event_description_address
	 * @param type
	 * @param customer_id
	 * @param customer_name
	 * @param filepath
	 * @param apiCallBack
	 */
	public static void sumbitReport(Context context,
			  String group_id, String member_id, String event_description_user_ids,
			  String event_type, String event_description, double latitude,double longitude,
			  String event_description_address,String type,String customer_id, String customer_name, String filepath,
			  ApiCallBack apiCallBack){
    	// photo_file stays null when filepath is null or empty, and EventsApi then receives null.
    	File photo_file = null;
    	if(!TextUtils.isEmpty(filepath)){
    		photo_file = new File(filepath);
    	}
    	
			EventsApi.submitEvent(ApiName.Event.SUBMIT_EVENT_INFO, group_id, member_id,
					event_description_user_ids, event_type, event_description, latitude, longitude,
					event_description_address, type, customer_id, customer_name, photo_file,apiCallBack);
			
			
		// Only the event's result goes to apiCallBack; the result of this location report is ignored.
		CommonApi.submitLocInfo(latitude, longitude, event_description_address, member_id, new ApiCallBack() {

			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {

			}
		});
    }
    
    
  //提交请假信息
    public static void sumbitQJData(Context context,
    		String leavetype,
    		String remark,
    		long leavebegindate,
    		long leaveenddate,
    		
    		String approverId,
    		String apprUserIds,
    		String userId,
    		ApiCallBack callBack
    		){
    
    	  // A pass-through in the same order; context is not used.
    	  QJApi.addleaveInfo(ApiName.QJ.ADDLEAVE_INFO,
    			  leavetype,remark,
    			  leavebegindate,
    			  leaveenddate,
    			  approverId,
    			  apprUserIds,
    			  userId,
    			  callBack);

  }
    
  //提交报销信息
    public static void sumbitBXData(Context context,
    		String bx_type,
    		String bx_money,
    		String bx_remark,
    		
    		String approverId,
    		String apprUserIds,
    		String userId,
    		ApiCallBack callBack){
    	  // bx_money is forwarded as the caller's string without any checks here.
    	  BXApi.submitBxInfo(ApiName.BX.SUBMIT_BX_INFO,
    			  bx_type,bx_money,
    			  bx_remark,
    			  approverId,
    			  apprUserIds,
    			  userId,
    			  callBack);
    }

    /**
	 * @param context
	 * @param taskId
	 * @param taskName
	 * @param taskDesc
	 * @param accpterId
	 * @param accpterName
	 * @param taskStartTime
	 * @param taskEndTime
	 * @param taskType
	 * @param userId
	 * @param userName
	 * @param apiCallBack
	 */
	public static void addNewTaskInfo(Context context,
    		String taskId,
    		String taskName,
    		String taskDesc,
    		
    		String accpterId,
    		String accpterName,
    		String taskStartTime,
    		String taskEndTime,
    		String taskType,
    		String userId,
    		String userName,
    		ApiCallBack apiCallBack){
		
		// Forwards every argument except context, in the same order, to TaskApi.
		TaskApi.add_newtask_info(taskId, taskName, taskDesc, accpterId, accpterName, taskStartTime, taskEndTime, taskType, userId, userName, apiCallBack);
			
}
}
