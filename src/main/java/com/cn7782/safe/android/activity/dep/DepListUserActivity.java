/*
 * Lets the user pick colleagues from a grid, then either submits a form with the picked ids or
 * hands the picks back to the caller. onCreate builds the views, the dialog and the listeners
 * before getIntentData reads the extras. That order matters because a dep_id extra makes queryData
 * show the dialog, and the member list that comes back in onGetResult is appended to userBeans.
 * The adapter shares userBeans by reference, and each bean's status flag is its selection state: a
 * tap toggles it and the select-all box sets every flag. Tapping the bottom bar collects the
 * flagged ids, checks the network, and dispatches on from to a SubmitCommon call or a result
 * intent. Calls given this activity as their ApiCallBack can end in onGetResult, whose non-query
 * branch closes the screen.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.common.SubmitCommon;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.DepApi;
import com.cn7782.safe.android.constrant.FromConstant;
import com.cn7782.safe.android.model.UserBean;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 界面:用于选择用户界面
 * 逻辑:传入部门ID参数时查询该部门的用户
 * 进入该界面需要传入from,用于区分不同入口的选择用户.
 * 
 */
public class DepListUserActivity extends CoderActivity implements ApiCallBack,
		View.OnClickListener {

	GridView gvDatas;

	DepListUserAdapter depListUserAdapter;

	String dep_id = "";

	/**
	 * Shared with depListUserAdapter, so appending here and calling notifyDataSetChanged is how
	 * the grid updates.
	 */
	List<UserBean> userBeans = new ArrayList<UserBean>();

	/**
	 * Starts as the loading dialog; each submit path replaces it with a submitting dialog, and
	 * onGetResult or onFinish dismisses whichever one it then holds.
	 */
	Dialog dialog;

	/**
	 * Caller-supplied form values, kept at these defaults when the extra is absent and forwarded
	 * unchanged to the report or XJ submit.
	 */
	String event_type = "";
	String event_content = "";
	double event_loc_lat =0;
	double event_loc_lng =0;
	String event_loc_str = "";
	/**
	 * Filled only when the user submits, from getSelUserIds, as comma-joined ids.
	 */
	String event_user_list = "";
	String event_photo_url = "";

	
	/**
	 * Stay 0 without their extras; task_repeate_day has no initializer, so it is null when its
	 * extra is absent.
	 */
	long task_start_date;
	long task_end_date;
	String task_repeate_day;
	String task_loc_str="";
	
	// 审批
	String sel_appr_id="";
	
	
	String leave_type ="";
	String leave_desc ="";
	
	// 报销
	String bx_type ="";
	String bx_desc ="";
	String bx_total ="";
	
	/**
	 * False unless the caller sends signSel; when true, a tap clears every selection first, giving
	 * single choice.
	 */
	private boolean signSel;
	
	String type="";

	String cus_id="";
	String cus_name="";
	
	String task_name="";
	String task_desc="";
	String task_id="";
	
	/**
	 * 写这个字段的目的是用于区分各个不同的入口进行的用户的请求.
	 */
	private int from;

	CheckBox chkAll;
	LinearLayout lyBottom;
	
	/**
	 * Lets anonymous listeners reach the activity, where this would name the listener instead.
	 */
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.deplistuser);
		initViews();
		setListener();
		getIntentData();
	}

	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		this.setTitle("选择同事");
		hideBtnRight();
		gvDatas = (GridView) this.findViewById(R.id.gvDatas);
		chkAll = (CheckBox) this.findViewById(R.id.chkAll);
		depListUserAdapter = new DepListUserAdapter(this, userBeans);
		gvDatas.setAdapter(depListUserAdapter);
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		lyBottom = (LinearLayout) this.findViewById(R.id.lyBottom);
		lyBottom.setOnClickListener(this);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		gvDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (signSel) {
					// 单选模式,先清除其他选择.
					depListUserAdapter.initFalse();
				}

				// The toggle lets a second tap deselect in multi mode; in single mode initFalse
				// has already run, so the tapped bean always ends up selected.
				UserBean bean = userBeans.get(position);
				bean.setStatus(!bean.isStatus());
				depListUserAdapter.notifyDataSetChanged();
			}
		});

		chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Only beans already loaded are affected, and unchecking also clears selections
				// made by tapping.
				if (isChecked) {
					depListUserAdapter.initTrue();
					depListUserAdapter.notifyDataSetChanged();
				} else {
					depListUserAdapter.initFalse();
					depListUserAdapter.notifyDataSetChanged();
				}

			}
		});
		getBtnLeft().setOnClickListener(this);
	}

	/**
	 * 获取传入的参数
	 */
	private void getIntentData() {
		// Every extra is optional; a missing one leaves the field at its initializer value.
		Intent intent = getIntent();
		if (intent.hasExtra("dep_id")) {
			dep_id = intent.getStringExtra("dep_id");
			queryData(dep_id);
		}

		if (intent.hasExtra("from")) {
			// Without this extra from stays 0, and onClick takes whichever branch matches 0, or
			// the report submit if none does.
			from = intent.getIntExtra("from", 1);
			this.setTitle(CommonUtil.getSelPerTitleStrByFrom(from));
		}

		// ============= 用于创建公告和上传隐患公用的参数
		if (intent.hasExtra("event_type")) {
			event_type = intent.getStringExtra("event_type");
		}
		if (intent.hasExtra("event_content")) {
			event_content = intent.getStringExtra("event_content");
		}
		if (intent.hasExtra("event_loc_lat")) {
			event_loc_lat = intent.getDoubleExtra("event_loc_lat", 0);
		}
		if (intent.hasExtra("event_loc_lng")) {
			event_loc_lng = intent.getDoubleExtra("event_loc_lng", 0);
		}
		if (intent.hasExtra("event_loc_str")) {
			event_loc_str = intent.getStringExtra("event_loc_str");
		}
		if (intent.hasExtra("event_photo_url")) {
			event_photo_url = intent.getStringExtra("event_photo_url");
		}
		// =============

		// ============= 用于巡检排查创建的参数
		if (intent.hasExtra("task_start_date")) {
			task_start_date = intent.getLongExtra("task_start_date", 0);
		}
		if (intent.hasExtra("task_end_date")) {
			task_end_date = intent.getLongExtra("task_end_date", 0);
		}
		if (intent.hasExtra("task_repeate_day")) {
			task_repeate_day = intent.getStringExtra("task_repeate_day");
		}
		if (intent.hasExtra("task_loc_str")) {
			task_loc_str = intent.getStringExtra("task_loc_str");
		}
		if (intent.hasExtra("task_cycle")) {
			task_loc_str = intent.getStringExtra("task_cycle");
		}
		if (intent.hasExtra("sel_appr_id")) {
			sel_appr_id = intent.getStringExtra("sel_appr_id");
		}
		// =============
		
		
		// ============= 用于请假
		if (intent.hasExtra("leave_type")) {
			leave_type = intent.getStringExtra("leave_type");
		}
		
		if (intent.hasExtra("leave_desc")) {
			leave_desc = intent.getStringExtra("leave_desc");
		}
		
		// ============= 用于报销
		if (intent.hasExtra("bx_type")) {
			bx_type = intent.getStringExtra("bx_type");
		}
		
		if (intent.hasExtra("bx_desc")) {
			bx_desc = intent.getStringExtra("bx_desc");
		}
		
		if (intent.hasExtra("bx_total")) {
			bx_total = intent.getStringExtra("bx_total");
		}
		// ============= 
		if (intent.hasExtra("signSel")) {
			signSel = intent.getBooleanExtra("signSel", true);
			LogUtil.d("coder", "getintendata  signSel"+signSel);
		}

		
		
		if (intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}
		
		if (intent.hasExtra("task_name")) {
			task_name = intent.getStringExtra("task_name");
		}
		if (intent.hasExtra("task_desc")) {
			task_desc  = intent.getStringExtra("task_desc");
		}
		if (intent.hasExtra("task_id")) {
			task_id  = intent.getStringExtra("task_id");
		}
		
		 if (intent.hasExtra("cus_id")) {
			 cus_id = intent.getStringExtra("cus_id");
		 }
		 if (intent.hasExtra("cus_name")) {
			 cus_name = intent.getStringExtra("cus_name");
		 }
	}

	/**
	 * 将部门的参数传入
	 * 
	 * @param dep_id
	 */
	private void queryData(String dep_id) {
		// Group and user ids come from shared preferences; the dialog shown here is dismissed in
		// onGetResult.
		dialog.show();
		DepApi.queryMemberByDepnoInfo(dep_id, SharePreferenceUtil
				.getGroup_Id(this),
				SharePreferenceUtil.getMyUser_Id(this), this);
	}

	/**
	 * 获取用户选择的人员
	 * 
	 * @return
	 */
	private String getSelUserIds() {
		// Joins the flagged beans' ids in list order and drops the trailing comma, so selecting
		// ids 12 and 40 gives "12,40"; no selection gives "", which onClick treats as nothing
		// chosen.
		StringBuffer userIdSB = new StringBuffer();
		for (UserBean bean : userBeans) {
			if (bean.isStatus()) {
				userIdSB.append(bean.getId()).append(",");
			}
		}
		return userIdSB.length() > 0 ? userIdSB.toString().substring(0,
				userIdSB.toString().length() - 1) : "";
	}
	
	
	/**
	 * 获取用户选择的人员姓名
	 * 
	 * @return
	 */
	private String getSelUserName() {
		// Joins names the same way as getSelUserIds, so names line up by position with the ids.
		StringBuffer  selUserName = new StringBuffer();
		for (UserBean bean : userBeans) {
			if (bean.isStatus()) {
				selUserName.append(bean.getUsername()).append(",");
			}
		}
		LogUtil.d("coder", "selUserName:"+selUserName);
		return selUserName.length() > 0 ? selUserName.toString().substring(0,
				selUserName.toString().length() - 1) : "";
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		// Dismissed before any check so that every return path closes the dialog.
		if (dialog != null)
			dialog.dismiss();
		// An errorCode of 0 or a null response is treated as a failed call.
		if (errorCode == 0 || response == null) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
			return;
		}
		LogUtil.d("response", apiName + ":" + response.toString());
		// 返回数据统一检查
		if (!this.checkCommonReturn(response))
			return;
		try {
			if (apiName.equals(ApiName.Dep.QUERYMEMBERBYDEPNO_INFO)) {
				List<UserBean> beans = JsonUtil
						.parseUserBean(JsonUtil.getReturnInfoArray(response));
				// One member gets a single full-width column; any other count, including zero,
				// uses two.
				if (beans.size() == 1) {
					gvDatas.setNumColumns(1);
				} else {
					gvDatas.setNumColumns(2);
				}

				// Appends rather than replaces; only getIntentData triggers a query, so the list
				// is filled once.
				userBeans.addAll(beans);
				depListUserAdapter.notifyDataSetChanged();
			} else {
				// Any api name other than the member query is taken as a completed submit: it
				// toasts, returns RESULT_OK and closes.
				ToastUtil.showMessage(context, "提交成功");
				setResult(RESULT_OK);
				finish();
			}

		} catch (Exception e) {
			// Parsing errors land here and leave the screen open with an error toast.
			e.printStackTrace();
			ToastUtil.showMessage(this, R.string.error_service_tip);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The right button shares the bottom bar's submit path, although initViews hides it.
		case R.id.main_right_button:
		case R.id.lyBottom:
			LogUtil.d("coder", "userIds:"+getSelUserIds());
			if (getSelUserIds().length() == 0) {
				ToastUtil.showMessage(this, "请选择指定用户!");
				return;
			}

			// 获得userlist的真实使用此时才进行赋值
			event_user_list = getSelUserIds().toString();

			// The selection check runs first, so an empty selection reports that before any
			// network problem.
			if (!NetWorkUtil.isNetworkAvailable(context)) {
				ToastUtil.showMessage(context, getResources().getString(R.string.not_connected_network));
				return;
			}
		
			// from decides what happens with the selection. 2, 5, 6, 7 and any unlisted value
			// submit to the server; 4 and 8 hand ids and names back to the caller.
			if (from == FromConstant.SELPERSON.FROM_XJ) {
				// This branch handles its own response instead of going through onGetResult: it
				// succeeds only when the common return is the string "true", and then returns the
				// original intent.
				dialog = ProgressDialogUtil.getProgressDialog(context, R.string.submiting);
				if (dialog != null)
					dialog.show();
				SubmitCommon.sumbitXJData(this, event_content, task_start_date,
						task_end_date, event_loc_lat, event_loc_lng, task_loc_str, event_user_list,
						task_repeate_day, new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								super.onSuccess(statusCode, response);
								try {
									String common_return = JsonUtil
											.getCommonReturn(response);
									Log.i("response", response.toString());
									if ("true".equals(common_return)) {
										ToastUtil.showMessage(context, "提交成功");
										setResult(RESULT_OK, getIntent());
										finish();
									}else{
										ToastUtil.showMessage(context, R.string.error_service_tip);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable throwable,
									String content) {
								super.onFailure(throwable, content);
								// A failure is only logged; the screen stays open, and onFinish
								// still closes the dialog.
								Log.e("coder", "onFailure"+content+throwable.toString());
							}

							@Override
							public void onFinish() {
								if (dialog != null)
									dialog.dismiss();
								super.onFinish();
							}
						});
			} else if (from == FromConstant.SELPERSON.FROM_SELXZ) {
				dialog = ProgressDialogUtil.getProgressDialog(context, R.string.submiting);
				if (dialog != null)
					dialog.show();
				// Passes the selected approver id and the chosen colleagues along with the leave
				// fields read from the intent.
				SubmitCommon.sumbitQJData(context,leave_type,leave_desc,
						task_start_date,task_end_date,sel_appr_id, event_user_list,
						SharePreferenceUtil.getMyUser_Id(this), DepListUserActivity.this);
				
			}else if (from == FromConstant.SELPERSON.FROM_SELCF) {
				dialog = ProgressDialogUtil.getProgressDialog(context, R.string.submiting);
				if (dialog != null)
					dialog.show();
				SubmitCommon.sumbitBXData(this,bx_type,bx_total,bx_desc,
						sel_appr_id, event_user_list,
						SharePreferenceUtil.getMyUser_Id(this), DepListUserActivity.this);
				
			} else if(from == FromConstant.SELPERSON.FROM_TASK){
				dialog = ProgressDialogUtil.getProgressDialog(context, R.string.submiting);
				if (dialog != null)
					dialog.show();
				// Dates are sent as decimal strings of the longs, so "0" when no extra was given;
				// the names come from getSelUserName in the same order as the ids.
				SubmitCommon.addNewTaskInfo(this, task_id, task_name, task_desc, event_user_list,getSelUserName() ,  String.valueOf(task_start_date), String.valueOf(task_end_date), "", 
						SharePreferenceUtil.getMyUser_Id(this), SharePreferenceUtil.getMy_User_NAME(this), DepListUserActivity.this);
			}else if(from == FromConstant.SELPERSON.FROM_SELAPPR || from == FromConstant.SELPERSON.FROM_CUSADD){
				// No network call: the caller gets apprid with the comma-joined ids and selName
				// with the matching names.
				Intent intent=new Intent();
				intent.putExtra("apprid", event_user_list);
				intent.putExtra("selName", getSelUserName());
				setResult(RESULT_OK,intent);
				finish();
			}else{
				dialog = ProgressDialogUtil.getProgressDialog(context, R.string.submiting);
				if (dialog != null)
					dialog.show();
				// Fallback for every other from value, including 0 when the extra was absent.
				SubmitCommon.sumbitReport(this,SharePreferenceUtil.getGroup_Id(this),SharePreferenceUtil.getMyUser_Id(this) 
						, event_user_list ,  event_type, event_content, event_loc_lat, event_loc_lng, event_loc_str
				      ,  type, cus_id, cus_name, event_photo_url, DepListUserActivity.this);
			}

			break;
		case R.id.main_left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
