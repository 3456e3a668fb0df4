/*
 * Turns server JSON into app model objects and builds the JSON objects the app sends with its
 * requests. Most parsers walk an array, create one model per element and copy each field with
 * optString, so a missing key becomes an empty string. On any exception they log, or stay silent,
 * and return whatever they collected so far, never null. Parsers that take a whole response first
 * pull the "return_info" array through getReturnInfoArray. The event parser and the Context
 * overload of the member parser also require "common_return" to equal "true". The header and
 * device builders read token, location, address and device id from the BaseApplication singleton
 * at call time.
 */
package com.cn7782.safe.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.config.ActionUrl;
import com.cn7782.safe.android.model.ApprModel;
import com.cn7782.safe.android.model.BXModel;
import com.cn7782.safe.android.model.Customer;
import com.cn7782.safe.android.model.CustomerContact;
import com.cn7782.safe.android.model.CustomerSubModel;
import com.cn7782.safe.android.model.CustomerSubmit;
import com.cn7782.safe.android.model.DepModel;
import com.cn7782.safe.android.model.DiscussModel;
import com.cn7782.safe.android.model.DiscussReplayModel;
import com.cn7782.safe.android.model.EventModel;
import com.cn7782.safe.android.model.LeaveModel;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.model.TaskChildModel;
import com.cn7782.safe.android.model.TaskModel;
import com.cn7782.safe.android.model.UserBean;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.util.pinyin.PinYin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and every method is static, so results depend only on the arguments plus the
 * BaseApplication, SysUtil and preference state read during the call.
 */
public class JsonUtil implements ActionUrl {
	
	/**
	 * 解析事项讨论回复列表
	 * @param returninfo
	 */
	public static List<DiscussReplayModel> parseDiscussReplayModel(JSONArray returninfo){
		// Created before the try so the caller always gets a non-null list; a failure part-way
		// keeps the entries already added, in array order, with duplicates kept.
		List<DiscussReplayModel> lists = new ArrayList<DiscussReplayModel>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				// optJSONObject gives null for an element that is not an object, so the next
				// optString call on item throws NullPointerException, which the catch absorbs; for
				// [{...}, 5, {...}] only the first reply is returned.
				JSONObject item = returninfo.optJSONObject(i);
				DiscussReplayModel mode = new DiscussReplayModel();
				// optString returns an empty string for an absent key, so items that do parse
				// never hold a null field.
				mode.setReplay_content(item.optString("replay_content"));
				mode.setReplay_time(item.optString("replay_time"));
				mode.setReplay_user_image(item.optString("replay_user_image"));
				mode.setReplay_user_name(item.optString("replay_user_name"));
				lists.add(mode);
			}
		} catch (Exception e) {
			// A null array fails at returninfo.length() and ends up here, so the caller sees an
			// empty list rather than an exception.
			LogUtil.d("coder", "parseDiscussModel"+e.getMessage()+e.toString());
		}
		return lists;
	}
	/**
	 * 解析事项讨论列表
	 * @param returninfo
	 */
	public static List<DiscussModel> parseDiscussModel(JSONArray returninfo){
		// Same element-by-element copy as the reply parser, but each discussion also keeps
		// discuss_id and user_id, which the reply items do not carry.
		List<DiscussModel> lists = new ArrayList<DiscussModel>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				DiscussModel mode = new DiscussModel();
				
				// Keys must match the server's spelling exactly, including "disscuss_content" and
				// "disscuss_time"; any other spelling would leave these fields empty.
				mode.setDisscuss_content(item.optString("disscuss_content"));
				mode.setDisscuss_time(item.optString("disscuss_time"));
				mode.setUser_id(item.optString("user_id"));
				mode.setUser_image(item.optString("user_image"));
				mode.setUser_name(item.optString("user_name"));
				mode.setDiscuss_id(item.optString("discuss_id"));
				
				lists.add(mode);
			}
		} catch (Exception e) {
			LogUtil.d("coder", "parseDiscussModel"+e.getMessage()+e.toString());
		}
		return lists;
		
	}
	
	/**
	 * parseUserBean
	 * @param returninfo
	 */
	public static List<UserBean> parseUserBean(JSONArray returninfo){
		// Only user_id and user_name are read, and user_id goes into the bean's setId.
		List<UserBean> beans = new ArrayList<UserBean>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				UserBean mode = new UserBean();
				mode.setId(item.optString("user_id"));
				mode.setUsername(item.optString("user_name"));
				beans.add(mode);
			}
		} catch (Exception e) {
			LogUtil.d("coder", "parseUserBean"+e.getMessage()+e.toString());
		}
		return beans;
	}
	
	/**
	 * 解析部门列表 DepModel
	 * @param returninfo
	 */
	public static List<DepModel> parseDepModel(JSONArray returninfo){
		List<DepModel> list = new ArrayList<DepModel>();
		try {
			
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				DepModel dep = new DepModel();
				// Each department is reduced to its id and name; no other keys of the item are
				// read.
				dep.setDep_id(item.optString("dep_id"));
				dep.setDep_name(item.optString("dep_name"));
				list.add(dep);
			}
			
		} catch (Exception e) {
			LogUtil.d("coder", "parseDepModele" +e.getMessage()+e.toString());
		}
		return list;
	}
	
	/**
	 * 解析汇报列表 CustomerSubmit
	 * @param returninfo
	 */
	public static List<CustomerSubmit> parseCustomerSubmitList(JSONArray returninfo){
		// Report location arrives as two separate strings, report_lat and report_lng, copied
		// without numeric parsing, so an unreadable coordinate cannot make this method fail.
		List<CustomerSubmit> cus_submit = new ArrayList<CustomerSubmit>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				CustomerSubmit cus = new CustomerSubmit();
				
				cus.setReport_address(item.optString("report_address"));
				cus.setReport_desc(item.optString("report_desc"));
				cus.setReport_lat(item.optString("report_lat"));
				cus.setReport_lng(item.optString("report_lng"));
				cus.setReport_pic(item.optString("report_pic"));
				cus.setReport_time(item.optString("report_time"));
				cus.setReport_type(item.optString("report_type"));
				cus.setReport_username(item.optString("report_username"));
				cus_submit.add(cus);
				
			}
		} catch (Exception e) {
			// The same log text is used by several customer and task parsers, so the log line
			// alone does not show which one failed.
			LogUtil.e("coder", "parseTaskChildModel  ee:" +e.toString()+e.getMessage());
		}
		return cus_submit;
	}
	/**
	 * 解析每个用户的客户数量列表 CustomerSubModel
	 * @param returninfo
	 */
	public static List<CustomerSubModel> parseCustomerSubList(JSONArray returninfo){
		List<CustomerSubModel> cus_sub = new ArrayList<CustomerSubModel>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				CustomerSubModel cus = new CustomerSubModel();
				
				// "cus_cout" is the key as the server sends it; the count is kept as a string and
				// not converted to a number.
				cus.setCus_cout(item.optString("cus_cout"));
				cus.setUser_id(item.optString("user_id"));
				cus.setUser_name(item.optString("user_name"));
				cus_sub.add(cus);
				
			}
		} catch (Exception e) {
			LogUtil.e("coder", "parseTaskChildModel  ee:" +e.toString()+e.getMessage());
		}
		return cus_sub;
	}
	
	/**
	 * 解析客户列表 Customer
	 * @param returninfo
	 */
	public static List<Customer> parseCustomerList(JSONArray returninfo){
		List<Customer> list = new ArrayList<Customer>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				Customer customer = new Customer();
				// Ten address and contact fields are copied without validation; an absent website
				// or fax becomes an empty string.
				customer.setCus_address(item.optString("cus_address"));
				customer.setCus_city(item.optString("cus_city"));
				customer.setCus_email(item.optString("cus_email"));
				customer.setCus_fax(item.optString("cus_fax"));
				customer.setCus_id(item.optString("cus_id"));
				customer.setCus_name(item.optString("cus_name"));
				customer.setCus_province(item.optString("cus_province"));
				customer.setCus_remark(item.optString("cus_remark"));
				customer.setCus_tel(item.optString("cus_tel"));
				customer.setCus_website(item.optString("cus_website"));
				list.add(customer);
				
			}
		} catch (Exception e) {
			LogUtil.e("coder", "parseTaskChildModel  ee:" +e.toString()+e.getMessage());
		}
		return list;
	}
	
	/**
	 * 解析客户联系人列表 CustomerContact
	 * @param returninfo
	 */
	public static List<CustomerContact> parseCustomerContactList(JSONArray returninfo){
		List<CustomerContact> list = new ArrayList<CustomerContact>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				CustomerContact customerContact = new CustomerContact();
				// contact_birth and the phone fields stay raw strings; no date or number parsing
				// happens here.
				customerContact.setContact_birth(item.optString("contact_birth"));
				customerContact.setContact_email(item.optString("contact_email"));
				customerContact.setContact_gender(item.optString("contact_gender"));
				customerContact.setContact_id(item.optString("contact_id"));
				customerContact.setContact_job(item.optString("contact_job"));
				customerContact.setContact_name(item.optString("contact_name"));
				customerContact.setContact_phone(item.optString("contact_phone"));
				customerContact.setContact_remark(item.optString("contact_remark"));
				customerContact.setContact_tel(item.optString("contact_tel"));
				list.add(customerContact);
				
			}
		} catch (Exception e) {
			LogUtil.e("coder", "parseTaskChildModel  ee:" +e.toString()+e.getMessage());
		}
		return list;
	}
	
	/**
	 * 解析子事务列表 TaskChildModel
	 * @param returninfo
	 */
	public static List<TaskChildModel> parseTaskChildModel(JSONArray returninfo){
		List<TaskChildModel> list = new ArrayList<TaskChildModel>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				TaskChildModel mode = new TaskChildModel();
				// "task_accpter" and "task_accpter_id" are read with this spelling; the TaskModel
				// parser below reads "task_accepter" for the name but "task_accpter_id" for the
				// id.
				mode.setTask_accpter(item.optString("task_accpter"));
				mode.setTask_commit_date(item.optString("task_commit_date"));
				mode.setTask_commit_desc(item.optString("task_commit_desc"));
				mode.setTask_commit_pic(item.optString("task_commit_pic"));
				mode.setTask_id(item.optString("task_id"));
				mode.setTask_progress(item.optString("task_progress"));
				mode.setTask_name(item.optString("task_name"));
				mode.setTask_desc(item.optString("task_desc"));
				mode.setTask_type(item.optString("task_type"));
				mode.setTask_startdate(item.optString("task_startdate"));
				mode.setTask_enddate(item.optString("task_enddate"));
				mode.setTask_accpter_id(item.optString("task_accpter_id"));
				list.add(mode);
				
			}
		} catch (Exception e) {
			LogUtil.e("coder", "parseTaskChildModel  ee:" +e.toString()+e.getMessage());
		}
		return list;
	}
	

	/**
	 * 直接获取JSONArray 然后转换为事务列表模型 TaskModel
	 * @param returninfo
	 */
	public static List<TaskModel> parseTaskModels(JSONArray returninfo){
		// Besides the child-task fields it reads create_time and task_createor; failure handling
		// is the same catch-and-return-partial pattern.
		List<TaskModel> list = new ArrayList<TaskModel>();
		try {
			for (int i = 0; i < returninfo.length(); i++) {
				JSONObject item = returninfo.optJSONObject(i);
				TaskModel models = new TaskModel();
				models.setTask_name(item.optString("task_name"));
				models.setCreate_time(item.optString("create_time"));
				models.setTask_accepter(item.optString("task_accepter"));
				models.setTask_commit_desc(item.optString("task_commit_desc"));
				models.setTask_commit_pic(item.optString("task_commit_pic"));
				models.setTask_createor(item.optString("task_createor"));
				models.setTask_desc(item.optString("task_desc"));
				models.setTask_enddate(item.optString("task_enddate"));
				models.setTask_id(item.optString("task_id"));
				models.setTask_progress(item.optString("task_progress"));
				models.setTask_startdate(item.optString("task_startdate"));
				models.setTask_type(item.optString("task_type"));
				models.setTask_accpter_id(item.optString("task_accpter_id"));
				list.add(models);
				
			}
		} catch (Exception e) {
			LogUtil.e("coder", "-----parseTaskModels----e:" +e.toString()+e.getMessage());
		}
		return list;
	}
	
	/**
	 * 获得个人的信息 通过jsonobject
	 * @param returninfo
	 */
	public static Member parseMemberDetail(JSONObject returninfo ){
		// A Member is returned even when returninfo is null: the first optString throws, the empty
		// catch swallows it, and the caller gets a Member with no field set, so a null check on
		// the result cannot detect failure.
		Member mem = new Member();
		try {
			mem.setUser_birth(returninfo.optString("user_birth"));
			mem.setUser_education(returninfo.optString("user_education"));
			mem.setUser_edudate(returninfo.optString("user_edudate"));
			mem.setUser_eduschool(returninfo.optString("user_eduschool"));
			mem.setUser_email(returninfo.optString("user_email"));
			mem.setUser_emergent_contact_name(returninfo.optString("user_emergent_contact_name"));
			mem.setUser_emergent_contact_phone(returninfo.optString("user_emergent_contact_phone"));
			mem.setUser_gender(returninfo.optString("user_gender"));
			mem.setUser_mobile(returninfo.optString("user_mobile"));
			mem.setUser_name(returninfo.optString("user_name"));
			mem.setUser_id(returninfo.optString("user_id"));
			mem.setUser_picture(returninfo.optString("user_picture"));
			mem.setUser_qq(returninfo.optString("user_qq"));
			mem.setUser_weixin(returninfo.optString("user_weixin"));
			mem.setUser_weibo(returninfo.optString("user_weibo"));
			mem.setUser_workdate(returninfo.optString("user_workdate"));
		} catch (Exception e) {
		}
		return mem;
	}
	
	/**
	 * Takes the whole response, pulls the return_info array and hands it to the JSONArray
	 * overload, so both overloads build the same ApprModel list.
	 */
	public static List<ApprModel> parseApprModeListJsonObject(JSONObject returninfo) {
		List<ApprModel> ll = new ArrayList<ApprModel>();
		if (returninfo != null) {
			try {
				// getReturnInfoArray yields null when return_info is missing or is not an array;
				// the overload's null check then returns an empty list without throwing.
				JSONArray return_info = getReturnInfoArray(returninfo);
				ll = parseApprModeListJsonObject(return_info);
			} catch (Exception e) {
				LogUtil.e("coder", "e" + e.toString()+e.getMessage());
			}
		}
		return ll;
	}

	
	/**
	 * Each element must be an object: getJSONObject throws JSONException otherwise, and the catch
	 * returns only the approvals parsed before it.
	 */
	public static List<ApprModel> parseApprModeListJsonObject(JSONArray return_info) {
		List<ApprModel> ll = new ArrayList<ApprModel>();
		if (return_info != null) {
			try {

				for (int i = 0; i < return_info.length(); i++) {
					JSONObject ApprModelJsonObject = return_info.getJSONObject(i);
					ApprModel apprModel = new ApprModel();
					
					// One ApprModel carries both reimbursement (bx_*) and leave (leave_*) fields;
					// whichever set an item lacks is left as empty strings.
					apprModel.setAppr_id(ApprModelJsonObject.optString("appr_id"));
					apprModel.setAppr_user_id(ApprModelJsonObject.optString("appr_user_id"));
					
					apprModel.setAppr_user_name(ApprModelJsonObject.optString("appr_user_name"));
					apprModel.setBx_desc(ApprModelJsonObject.optString("bx_desc"));
					apprModel.setBx_total(ApprModelJsonObject.optString("bx_total"));
					
					apprModel.setBx_type(ApprModelJsonObject.optString("bx_type"));
					apprModel.setCreate_time(ApprModelJsonObject.optString("create_time"));
					apprModel.setLeave_begin_date(ApprModelJsonObject.optString("leave_begin_date"));
					apprModel.setLeave_desc(ApprModelJsonObject.optString("leave_desc"));
					apprModel.setLeave_end_date(ApprModelJsonObject.optString("leave_end_date"));
					apprModel.setLeave_type(ApprModelJsonObject.optString("leave_type"));
					// is_appr is stored as the string the server sent and is not interpreted here.
					apprModel.setIs_appr(ApprModelJsonObject.optString("is_appr"));

					apprModel.setAppr_name(ApprModelJsonObject.optString("appr_name"));
					apprModel.setCs_name(ApprModelJsonObject.optString("cs_name"));
					ll.add(apprModel);
				}
			} catch (Exception e) {
				LogUtil.e("coder", "e" + e.toString()+e.getMessage());
			}
		}
		return ll;
	}
	/**
	 * 获得报销
	 * @param returninfo
	 */
	public static List<BXModel> parseBXModeListJsonObject(JSONObject returninfo) {
		List<BXModel> ll = new ArrayList<BXModel>();
		try{
			if (returninfo != null) {
				// There is no null check on this array: if return_info is absent, length() throws
				// NullPointerException and the catch returns the empty list, the same result the
				// approval parser reaches through its explicit check.
				JSONArray return_info = getReturnInfoArray(returninfo);
				for (int i = 0; i < return_info.length(); i++) {
					JSONObject item = return_info.getJSONObject(i);
					BXModel bxm = new BXModel();
					
					bxm.setBx_appr_dec(item.optString("bx_appr_dec"));
					bxm.setBx_desc(item.optString("bx_desc"));
					bxm.setBx_id(item.optString("bx_id"));
					// bx_total stays text, and create_time and appr_opt_time are not parsed as
					// dates.
					bxm.setBx_total(item.optString("bx_total"));
					bxm.setCreate_time(item.optString("create_time"));
					bxm.setBx_type(item.optString("bx_type"));
					bxm.setAppr_name(item.optString("appr_name"));
					bxm.setCs_name(item.optString("cs_name"));
					bxm.setAppr_opt_time(item.optString("appr_opt_time"));
					ll.add(bxm);  

				}
			}	
		}catch(Exception e){
			LogUtil.e("coder", "---parseBXModeListJsonObject----e"+e.toString()+e.getMessage());
		}  
		return ll;
	}
	
	/**
	 * 获得请假之类的 全部信息
	 * @param returninfo
	 */
	public static List<LeaveModel> parseLeaveModeListJsonObject(JSONObject returninfo) {
		List<LeaveModel> ll = new ArrayList<LeaveModel>();
		try {
			if (returninfo != null) {
				// Same envelope handling as the reimbursement parser; a missing return_info gives
				// an empty list through the catch.
				JSONArray return_info = getReturnInfoArray(returninfo);
				for (int i = 0; i < return_info.length(); i++) {
					JSONObject item = return_info.getJSONObject(i);
					LeaveModel lm = new LeaveModel();
					lm.setCreate_time(item.optString("create_time"));
					lm.setLeave_appr_dec(item.optString("leave_appr_dec"));
					// Leave start and end dates are kept as the server's strings, with no range
					// check between them.
					lm.setLeave_begin_date(item.optString("leave_begin_date"));
					lm.setLeave_desc(item.optString("leave_desc"));
					lm.setLeave_end_date(item.optString("leave_end_date"));
					lm.setLeave_id(item.optString("leave_id"));
					lm.setLeave_type(item.optString("leave_type"));
					lm.setAppr_name(item.optString("appr_name"));
					lm.setCs_name(item.optString("cs_name"));
					lm.setAppr_opt_time(item.optString("appr_opt_time"));
					ll.add(lm);

				}
			}
		} catch (Exception e) {
			LogUtil.e("coder", "e" + e.toString()+e.getMessage());
		}
		return ll;
	}
	/**
	 * 获得 巡检任务 列表（提交信息）
	 * 
	 * @param returninfo
	 */
	public static List<XJTaskModel> parseXJICreateFinishTasksJsonObject(JSONObject returninfo) {
		// Reads only the commit side of a patrol task (name, date, description, image, location
		// and state) plus its begin and end datetimes; task_id and other task-definition fields
		// stay unset.
		List<XJTaskModel> list = new ArrayList<XJTaskModel>();
		try {
			if (returninfo != null) {
				JSONArray return_info = getReturnInfoArray(returninfo);
				for (int i = 0; i < return_info.length(); i++) {
					JSONObject item = return_info.getJSONObject(i);

					XJTaskModel mode = new XJTaskModel();
					mode.setTask_commit_name(item.optString("task_commit_name"));
					mode.setTask_commit_date(item.optString("task_commit_date"));
					mode.setTask_commit_dec(item.optString("task_commit_dec"));
					mode.setTask_commit_image(item.optString("task_commit_image"));
					mode.setTask_commit_loc_lat(item.optString("task_commit_loc_lat"));
					mode.setTask_commit_loc_lng(item.optString("task_commit_loc_lng"));
					mode.setTask_commit_loc_str(item.optString("task_commit_loc_str"));
					mode.setTask_commit_state(item.optString("task_commit_state"));
					
					mode.setTask_begin_datetime(item.optString("task_begin_datetime"));
					mode.setTask_end_datetime(item.optString("task_end_datetime"));
					
					
					list.add(mode);

				}
			}
		} catch (Exception e) {
			LogUtil.e("coder", "e" + e.toString()+e.getMessage());
		}
		return list;
	}
	
	/**
	 * 解析单个巡检任务的详情
	 * 
	 * @param jsonobject
	 */
	public static XJTaskModel parserXJTaskModeDetail(JSONObject jsonobject) {
		
		// Reads keys straight from the given object rather than from a return_info array. A null
		// argument leaves every field unset and still returns the model.
		XJTaskModel mode = new XJTaskModel();
		try {
			mode.setTask_state(jsonobject.optString("task_state"));
			mode.setTask_dec(jsonobject.optString("task_dec"));
			mode.setTask_start_date(jsonobject.optString("task_start_date"));
			mode.setTask_end_date(jsonobject.optString("task_end_date"));
			mode.setTask_loc_str(jsonobject.optString("task_loc_str"));
			mode.setTask_create_name(jsonobject.optString("task_create_name"));
			mode.setTask_repeate_day(jsonobject.optString("task_repeate_day"));
			// task_finish_user and task_unfinish_user are stored as whole strings and are not
			// split into separate users.
			mode.setTask_finish_user(jsonobject.optString("task_finish_user"));
			mode.setTask_unfinish_user(jsonobject.optString("task_unfinish_user"));
			mode.setTask_create_time(jsonobject.optString("task_create_time"));
			mode.setTask_begin_datetime(jsonobject.optString("task_begin_datetime"));
			mode.setTask_end_datetime(jsonobject.optString("task_end_datetime"));
		
		} catch (Exception e) {}
		return mode;
	}
	
	/**
	 * 获得 巡检任务 列表
	 * 
	 * @param returninfo
	 */
	
	public static List<XJTaskModel> parseFinishXJTasksJsonObject(JSONObject returninfo) {
		// Reads the task definition, its location and all commit fields, so one model holds both
		// the assignment and its submission.
		List<XJTaskModel> list = new ArrayList<XJTaskModel>();
		try {
			if (returninfo != null) {
				JSONArray return_info = getReturnInfoArray(returninfo);
				for (int i = 0; i < return_info.length(); i++) {
					JSONObject item = return_info.getJSONObject(i);
					XJTaskModel taskModel = new XJTaskModel();
					taskModel.setTask_id(item.optString("task_id"));
					taskModel.setTask_state(item.optString("task_state"));
					taskModel.setTask_start_date(item.optString("task_start_date"));
					taskModel.setTask_loc_str(item.optString("task_loc_str"));
					taskModel.setTask_loc_lat(item.optString("task_loc_lat"));
					taskModel.setTask_loc_lng(item.optString("task_loc_lng"));
					taskModel.setTask_end_date(item.optString("task_end_date"));
					taskModel.setTask_dec(item.optString("task_dec"));
					taskModel.setTask_create_userid(item.optString("task_create_userid"));
					taskModel.setTask_create_time(item.optString("task_create_time"));
					taskModel.setTask_create_name(item.optString("task_create_name"));
					taskModel.setTask_commit_date(item.optString("task_commit_date"));
					taskModel.setTask_commit_dec(item.optString("task_commit_dec"));
					taskModel.setTask_commit_image(item.optString("task_commit_image"));
					taskModel.setTask_commit_loc_lat(item.optString("task_commit_loc_lat"));
					taskModel.setTask_commit_loc_lng(item.optString("task_commit_loc_lng"));
					taskModel.setTask_commit_loc_str(item.optString("task_commit_loc_str"));
					taskModel.setTask_commit_name(item.optString("task_commit_name"));
					taskModel.setTask_commit_state(item.optString("task_commit_state"));
					taskModel.setTask_begin_datetime(item.optString("task_begin_datetime"));
					taskModel.setTask_end_datetime(item.optString("task_end_datetime"));
					list.add(taskModel);

				}
			}
		} catch (Exception e) {
			LogUtil.e("coder", "e" + e.toString()+e.getMessage());
		}
		return list;
	}
	/**
	 * 获得 巡检任务 列表
	 * 
	 * @param returninfo
	 */
	public static List<XJTaskModel> parseUFinishXJTasksJsonObject(JSONObject returninfo) {
		// Same as the finished-task parser but without any task_commit_* field, so those stay
		// unset on each model.
		List<XJTaskModel> list = new ArrayList<XJTaskModel>();
		try {
			if (returninfo != null) {
				JSONArray return_info = getReturnInfoArray(returninfo);
				for (int i = 0; i < return_info.length(); i++) {
					JSONObject item = return_info.getJSONObject(i);
					XJTaskModel taskModel = new XJTaskModel();
					taskModel.setTask_id(item.optString("task_id"));
					taskModel.setTask_state(item.optString("task_state"));
					taskModel.setTask_start_date(item.optString("task_start_date"));
					taskModel.setTask_loc_str(item.optString("task_loc_str"));
					taskModel.setTask_loc_lat(item.optString("task_loc_lat"));
					taskModel.setTask_loc_lng(item.optString("task_loc_lng"));
					taskModel.setTask_end_date(item.optString("task_end_date"));
					taskModel.setTask_dec(item.optString("task_dec"));
					taskModel.setTask_create_userid(item.optString("task_create_userid"));
					taskModel.setTask_create_time(item.optString("task_create_time"));
					taskModel.setTask_create_name(item.optString("task_create_name"));
					taskModel.setTask_begin_datetime(item.optString("task_begin_datetime"));
					taskModel.setTask_end_datetime(item.optString("task_end_datetime"));
					list.add(taskModel);

				}
			}
		} catch (Exception e) {
			LogUtil.e("coder", "e" + e.toString()+e.getMessage());
		}
		return list;
	}
	
	/**
	 * 解析事件列表，common_return 为 "true" 时才解析
	 * 
	 * @param response
	 */
	public static List<EventModel> parseEventModelsJsonObject(JSONObject response) {
		List<EventModel> list = new ArrayList<EventModel>();
		try {
			// Both guards must pass before anything is parsed: a null response, one with no keys,
			// or a common_return other than the exact lowercase "true" yields an empty list.
			if (response != null && response.length() > 0) {
				String common_return = getCommonReturn(response);
				// Logs the entire response body at debug level before the status check.
				LogUtil.d("response", "onSuccess  getevents infos  " + response.toString());
				if ("true".equals(common_return)) {
					// A true status with no return_info array gives null here; the length() call
					// then throws and the catch returns the empty list.
					JSONArray return_info = getReturnInfoArray(response);
					for (int i = 0; i < return_info.length(); i++) {
						JSONObject item = return_info.getJSONObject(i);
						EventModel eventModel = new EventModel(); 
						eventModel.setEvent_id(item.optString("event_id"));//event_id
						eventModel.setEvent_type(item.optString("event_type"));
						eventModel.setEvent_content(item.optString("event_content"));
						eventModel.setEvent_date(item.optString("event_date"));
						eventModel.setEvent_loc_lat(item.optString("event_loc_lat"));
						eventModel.setEvent_loc_lng(item.optString("event_loc_lng"));
						eventModel.setEvent_loc_str(item.optString("event_loc_str"));
						eventModel.setEvent_pic_s(item.optString("event_pic_s"));
						// Picture height and width arrive as strings and are not converted to
						// numbers here.
						eventModel.setEvent_pic_s_height(item.optString("event_pic_s_height"));
						eventModel.setEvent_pic_s_width(item.optString("event_pic_s_width"));
						eventModel.setEvent_pic_n(item.optString("event_pic_n"));
						eventModel.setEvent_user_id(item.optString("event_user_id"));
						eventModel.setEvent_user_image(item.optString("event_user_image"));
						eventModel.setEvent_user_name(item.optString("event_user_name"));
						eventModel.setKq_type(item.optString("kq_type"));
						// kq_type is also logged on its own for each event.
						LogUtil.d("coder", "kq_type  "+item.optString("kq_type"));
						eventModel.setType(item.optString("type"));
						
						// 客户ID cus_id, 客户名称 cus_name
						eventModel.setCus_id(item.optString("cus_id"));
						eventModel.setCus_name(item.optString("cus_name"));
						//考勤描述
						eventModel.setKq_desc(item.optString("kq_desc"));
						list.add(eventModel);

					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("coder", "e" + e.toString()+ e.getMessage());

		}
		return list;
	}
	/**
	 * 获得jsonobject对象
	 * 
	 * @param request_key
	 *            key
	 */
	public static JSONObject getHeadJsonObjectForKey(String request_key) {

		// Fields are added in order inside one try; if any step throws, the object is returned
		// with only the fields added before the failure.
		JSONObject jsonObject = new JSONObject();
		try {

			// request_key must not be null: equals is called on it, the NullPointerException is
			// swallowed, and the result is an empty header without even request_key. Only the
			// login and registration keys send an empty token_id; every other key sends the stored
			// token.
			if (request_key.equals(ApiName.LoginRegister.LOGIN_INFO)
					|| request_key.equals(ApiName.LoginRegister.REG_INFO)) {
				jsonObject.put("token_id", "");
			} else {
				jsonObject.put("token_id", BaseApplication.getInstance().getTokenId());

			}
			jsonObject.put("info_lat", BaseApplication.getInstance().getLat());// info_lat
			jsonObject.put("info_lng", BaseApplication.getInstance().getLng());// info_lng

			// geoStr and geoStr_short both carry the same full address string.
			jsonObject.put("geoStr", BaseApplication.getInstance().getStrAddress());
			jsonObject.put("geoStr_short", BaseApplication.getInstance().getStrAddress());
			// Milliseconds since the epoch at build time, so a header kept and reused later
			// carries an old time.
			jsonObject.put("time_stamp", System.currentTimeMillis());

			jsonObject.put("request_key", request_key);

			jsonObject.put("source", "android");

			// The same device id is also sent as dev_id by the host-info builders below.
			jsonObject.put("device_identifier", BaseApplication.getInstance().getIMEI());
		} catch (Exception e) {
		}
		return jsonObject;

	}

	/**
	 * Parses the text first, so malformed text throws JSONException to the caller; a missing key
	 * gives an empty string, which never equals "true".
	 */
	public static String getCommonReturn(String response_info) throws JSONException {
		JSONObject jsonObject = new JSONObject(response_info);
		String common_return = jsonObject.optString("common_return");
		return common_return;
	}

	/**
	 * optString does not throw JSONException here; a null argument throws NullPointerException
	 * instead.
	 */
	public static String getCommonReturn(JSONObject response_info) throws JSONException {
		String common_return = response_info.optString("common_return");
		return common_return;
	}

	/**
	 * Returns null, not an exception, when return_info is missing or holds a non-object such as an
	 * array.
	 */
	public static JSONObject getReturnInfoObject(String response_info) throws JSONException {
		JSONObject jsonObject = new JSONObject(response_info);
		JSONObject returnInfo = jsonObject.optJSONObject("return_info");
		return returnInfo;
	}

	public static JSONObject getReturnInfoObject(JSONObject response_info) throws JSONException {
		JSONObject returnInfo = response_info.optJSONObject("return_info");
		return returnInfo;
	}

	/**
	 * optString turns whatever return_info holds into text: an object or array comes back as its
	 * JSON text, a missing key as an empty string.
	 */
	public static String getReturnInfoString(String response_info) throws JSONException {
		JSONObject jsonObject = new JSONObject(response_info);
		String returnInfo = jsonObject.optString("return_info");
		return returnInfo;
	}

	/**
	 * getJSONObject throws JSONException if return_info is absent or not an object; the object
	 * found is serialised back to JSON text.
	 */
	public static String getReturnInfoStr(String response_info) throws JSONException {
		JSONObject jsonObject = new JSONObject(response_info);
		String returnInfo = jsonObject.getJSONObject("return_info").toString();
		return returnInfo;
	}

	/**
	 * key is looked up at the top level, not under return_info; a missing key or a non-array value
	 * throws JSONException.
	 */
	public static JSONArray getJsonArray(String response_info, String key) throws JSONException {
		JSONObject jsonObject = new JSONObject(response_info);
		JSONArray array = jsonObject.getJSONArray(key);
		return array;

	}

	/**
	 * Returns the array as text; the Context overload of parseMembersByJsonArray parses this
	 * string again with new JSONArray.
	 */
	public static String getJsonArrayString(String response_info, String key) throws JSONException {
		JSONObject jsonObject = new JSONObject(response_info);
		JSONArray array = jsonObject.getJSONArray(key);
		return array.toString();

	}

	/**
	 * Two-level lookup of return_info then key, where either level missing or of the wrong type
	 * throws JSONException; for {"return_info":{"members":[1]}} and key "members" it returns
	 * "[1]".
	 */
	public static String getReturnInfoJsonArrayByKey(String response_info, String key) throws JSONException {
		JSONObject jsonObject = new JSONObject(response_info);
		JSONArray array = jsonObject.getJSONObject("return_info").getJSONArray(key);
		String str = array.toString();
		return str;
	}

	/**
	 * Returns null when return_info is absent or is not an array, so every caller must handle
	 * null.
	 */
	public static JSONArray getReturnInfoArray(String response_info) throws JSONException {
		JSONObject jsonObject = new JSONObject(response_info);
		JSONArray return_info = jsonObject.optJSONArray("return_info");
		return return_info;
	}

	/**
	 * Form used by all the whole-response list parsers in this class.
	 */
	public static JSONArray getReturnInfoArray(JSONObject jsonObject) throws JSONException {
		JSONArray return_info = jsonObject.optJSONArray("return_info");
		return return_info;
	}

	/**
	 * 获得主机的信息
	 */
	public static JSONObject getEvent_host_infoJsonObject() {
		// Sends three device fields only; the Context overload below adds the app version and the
		// stored coordinates.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dev_id", BaseApplication.getInstance().getIMEI());
			jsonObject.put("dev_type", SysUtil.getPhoneBrand());
			jsonObject.put("dev_os", SysUtil.getAndroidVersionNumber());
		} catch (Exception e) {
		}
		return jsonObject;

	}

	/**
	 * Returns a new empty list on each call; it takes no input and parses nothing.
	 */
	public static List<EventModel> parseEventModelsByJsonArray() {
		List<EventModel> eventModels = new ArrayList<EventModel>();
		return eventModels;
	}

	/**
	 * 解析 members 数组，所有成员使用传入的部门 id 和部门名
	 * 
	 * @param return_info
	 * @param dep_id
	 * @param depName
	 */
	public static List<Member> parseMembersByJsonArray(JSONArray return_info, String dep_id, String depName) {
		// Every member in the result gets the dep_id and depName passed in, not any department
		// keys from the JSON, so one call covers one department's array.
		List<Member> DepMemberModels = new ArrayList<Member>();
		try {
			for (int i = 0; i < return_info.length(); i++) {
				JSONObject infoJsonObject = return_info.getJSONObject(i);
				Member aMember = new Member();
				aMember.setUser_id(infoJsonObject.optString("user_id"));
				aMember.setUser_email(infoJsonObject.optString("user_email"));
				aMember.setUser_name(infoJsonObject.optString("user_name"));
				aMember.setUser_pwd(infoJsonObject.optString("user_pwd"));
				aMember.setUser_gender(infoJsonObject.optString("user_gender"));
				aMember.setUser_birth(infoJsonObject.optString("user_birth"));
				aMember.setUser_reg_date(infoJsonObject.optString("user_reg_date"));
				aMember.setUser_picture(infoJsonObject.optString("user_picture"));
				aMember.setUser_mobile(infoJsonObject.optString("user_mobile"));
				aMember.setIsAdmin(infoJsonObject.optString("isAdmin"));
				aMember.setInfo_lat(infoJsonObject.optString("info_lat"));
				aMember.setInfo_lng(infoJsonObject.optString("info_lng"));
				aMember.setInfo_content(infoJsonObject.optString("info_content"));
				aMember.setInfo_date(infoJsonObject.optString("info_date"));
				// pinyin is computed from the same user_name value through PinYin.getPinYin and
				// stored next to it.
				aMember.setPinyin(PinYin.getPinYin(infoJsonObject.optString("user_name")));
				aMember.setDep_id(dep_id);
				aMember.setDep_name(depName);
				DepMemberModels.add(aMember);
			}
		} catch (Exception e) {
		}
		// The empty catch means a non-object element or a null array ends parsing silently, and
		// the members gathered so far are returned.
		return DepMemberModels;
	}

	/**
	 * 从返回结果的 return_info.members 中获得 member model 列表，
	 * 遇到自己的 userid 时保存 isadmin
	 * 
	 * @param context
	 * @param response
	 */
	public static List<Member> parseMembersByJsonArray(Context context, JSONObject response) {
		List<Member> DepMemberModels = new ArrayList<Member>();
		try {
			// 得到 return_info.members 这个array，循环创建 member
			if (response != null && response.length() > 0) {
				String common_return = getCommonReturn(response);
				LogUtil.d("coder", "onSuccess");
				if ("true".equals(common_return)) {
					// getString returns return_info as JSON text, which getJsonArrayString parses
					// again to take "members" and serialise it, and the next line parses that text
					// a third time. A missing return_info or members array throws JSONException
					// and yields an empty list.
					String members = getJsonArrayString(response.getString("return_info"), "members");
					JSONArray memberArray = new JSONArray(members);
					for (int i = 0; i < memberArray.length(); i++) {
						JSONObject infoJsonObject = memberArray.getJSONObject(i);
						Member aMember = new Member();
						String user_id = infoJsonObject.optString("user_id");
						aMember.setUser_id(user_id);
						aMember.setUser_email(infoJsonObject.optString("user_email"));
						aMember.setUser_name(infoJsonObject.optString("user_name"));
						aMember.setUser_pwd(infoJsonObject.optString("user_pwd"));
						aMember.setUser_gender(infoJsonObject.optString("user_gender"));
						aMember.setUser_birth(infoJsonObject.optString("user_birth"));
						aMember.setUser_reg_date(infoJsonObject.optString("user_reg_date"));
						aMember.setUser_picture(infoJsonObject.optString("user_picture"));
						aMember.setUser_mobile(infoJsonObject.optString("user_mobile"));
						String isAdmin = infoJsonObject.optString("isAdmin");
						aMember.setIsAdmin(isAdmin);

						// Compares against the user id saved in preferences; only a matching
						// member writes isadmin, and it does so before being added to the list.
						if (user_id.equals(SharePreferenceUtil.getMyUser_Id(context))) {
							LogUtil.e("coder", "---是我自己的userid---" + isAdmin);
							if (!TextUtils.isEmpty(isAdmin)) {
								// Integer.parseInt needs a decimal integer string: "1" saves 1,
								// but "yes" throws NumberFormatException, the outer catch stops
								// the loop, and this member and all later ones are missing from
								// the result.
								SharePreferenceUtil.saveIntToPreferenceInfo(context,
										"isadmin", Integer.parseInt(isAdmin));
							}
						}

						aMember.setInfo_lat(infoJsonObject.optString("info_lat"));
						aMember.setInfo_lng(infoJsonObject.optString("info_lng"));
						aMember.setInfo_content(infoJsonObject.optString("info_content"));
						aMember.setInfo_date(infoJsonObject.optString("info_date"));

						aMember.setPinyin(PinYin.getPinYin(infoJsonObject.optString("user_name")));
						// Department is read from each item here, unlike the three-argument
						// overload, which applies one department to all members.
						aMember.setDep_id(infoJsonObject.optString("dep_id"));
						aMember.setDep_name(infoJsonObject.optString("dep_name"));
						DepMemberModels.add(aMember);
					}
				}
			}
		} catch (Exception e) {

		}
		return DepMemberModels;
	}

	/**
	 * 获得主机的信息
	 */
	public static JSONObject getEvent_host_infoJsonObject(Context context) {
		// Needs a Context only for SysUtil.getVerName; the other fields come from BaseApplication
		// and SysUtil as in the overload without Context.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app_version", SysUtil.getVerName(context));
			jsonObject.put("dev_id", BaseApplication.getInstance().getIMEI());
			jsonObject.put("dev_type", SysUtil.getPhoneBrand());
			BaseApplication.getInstance();
			// Coordinates are read as strings from BaseApplication's static preferences under
			// "lat" and "lng", with an empty string when nothing was stored.
			jsonObject.put("dev_loc_lat", BaseApplication.preferences.getString("lat", ""));
			BaseApplication.getInstance();
			jsonObject.put("dev_loc_lng", BaseApplication.preferences.getString("lng", ""));
			jsonObject.put("dev_os", SysUtil.getAndroidVersionNumber());
		} catch (Exception e) {
		}
		return jsonObject;

	}

}
